package net.belvetor.swing;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/** Grid layouts made with a SpringLayout. */
public class SpringUtilities
{
    /**
     * Lays out the first rows*cols children of the parent (whose layout must be a SpringLayout),
     * added row by row, as a grid: each column as wide as its widest cell, each row as high as its
     * highest cell. The grid starts at (initX, initY) with xPad/yPad between the cells, and the
     * parent is sized to hold it.
     */
    public static void makeCompactGrid(Container parent, int rows, int cols,
                                       int initX, int initY, int xPad, int yPad)
    {
        // The cast throws ClassCastException when the parent uses any other layout manager.
        SpringLayout layout = (SpringLayout) parent.getLayout();

        Spring x = Spring.constant(initX);
        for (int c = 0; c < cols; c++)
        {
            // Starting at zero makes the column width the largest cell width; with rows 0 every
            // column has width 0.
            Spring width = Spring.constant(0);
            for (int r = 0; r < rows; r++)
                width = Spring.max(width, cell(layout, parent, r, c, cols).getWidth());
            for (int r = 0; r < rows; r++)
            {
                SpringLayout.Constraints constraints = cell(layout, parent, r, c, cols);
                constraints.setX(x);
                constraints.setWidth(width);
            }
            // The next column starts after this one plus the gap, e.g. initX 5, width 40 and xPad
            // 3 give 48.
            x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
        }

        Spring y = Spring.constant(initY);
        for (int r = 0; r < rows; r++)
        {
            Spring height = Spring.constant(0);
            for (int c = 0; c < cols; c++)
                height = Spring.max(height, cell(layout, parent, r, c, cols).getHeight());
            for (int c = 0; c < cols; c++)
            {
                SpringLayout.Constraints constraints = cell(layout, parent, r, c, cols);
                constraints.setY(y);
                constraints.setHeight(height);
            }
            y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
        }

        SpringLayout.Constraints parentConstraints = layout.getConstraints(parent);
        // The parent's right and bottom edges take the final running x and y, which still include
        // one xPad and one yPad after the last column and row.
        parentConstraints.setConstraint(SpringLayout.EAST, x);
        parentConstraints.setConstraint(SpringLayout.SOUTH, y);
    }

    private static SpringLayout.Constraints cell(SpringLayout layout, Container parent, int row, int col, int cols)
    {
        // Children are taken row by row, so row 1, column 2 of a 3-column grid is child 5; fewer
        // than rows*cols children makes getComponent throw.
        Component component = parent.getComponent(row * cols + col);
        return layout.getConstraints(component);
    }
}
