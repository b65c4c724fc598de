package edu.ucla.loni.ccb.shape.geometry;

/**
 * DoublyLinkedPoint3D provides a doubly linked list for points. This is useful
 * when you need to remove items from the middle of a list.
 */
public class DoublyLinkedPoint3D extends Point3D
    {

    /**
     * Links are set only by the caller. Setting one side never updates the other point's link.
     */
    private DoublyLinkedPoint3D _prev;
    private DoublyLinkedPoint3D _next;

    public DoublyLinkedPoint3D()
        {
        // The default point sits at the origin.
        super(0f, 0f, 0f);
        }

    public DoublyLinkedPoint3D(float x, float y, float z)
        {
        super(x, y, z);
        }

    /**
     * Returns the next point in the list.
     * 
     * @return the next point
     */
    public DoublyLinkedPoint3D next()
        {
        return _next;
        }

    /**
     * Sets the next point in the list.
     */
    public void setNext(DoublyLinkedPoint3D next)
        {
        this._next = next;
        }

    /**
     * Returns the previous point in the list.
     * 
     * @return the previous point
     */
    public DoublyLinkedPoint3D prev()
        {
        return _prev;
        }

    /**
     * Sets the previous point in the list.
     */
    public void setPrev(DoublyLinkedPoint3D prev)
        {
        this._prev = prev;
        }

    }
