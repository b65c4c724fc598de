/*
 * Describes a regular grid by the origin, spacing and size of each axis, numbering samples with
 * the first axis varying fastest. getCoordinates turns an index into coordinates, and
 * getNearestSample turns coordinates back into an index. The iterator hands out samples in index
 * order.
 */
package edu.ucla.loni.ccb.discretedata.models.impl;

import edu.ucla.loni.ccb.discretedata.models.ISample;
import edu.ucla.loni.ccb.discretedata.models.ISampleCoordinates;
import edu.ucla.loni.ccb.discretedata.models.ISampleDescriptor;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A regular grid: along axis d, sample i lies at origin[d] + i * spacing[d].
 */
public class SampleDescriptorImpl implements ISampleDescriptor {
    private final double[] _origin;
    private final double[] _spacing;
    private final int[] _sizes;
    private final int _count;

    public SampleDescriptorImpl(double[] origin, double[] spacing, int[] sizes) {
        if (origin.length != sizes.length || spacing.length != sizes.length)
            throw new IllegalArgumentException("Origin, spacing and sizes must have one value per axis");
        // Copying keeps later changes to the caller's arrays from altering the grid; getSizes
        // returns a copy for the same reason.
        _origin = origin.clone();
        _spacing = spacing.clone();
        _sizes = sizes.clone();
        int count = 1;
        for (int i = 0; i < sizes.length; i++)
            count *= sizes[i];
        _count = count;
    }

    public int[] getSizes() {
        return _sizes.clone();
    }

    public ISampleCoordinates getCoordPrototype() {
        return new Coordinates(_sizes.length);
    }

    public void getCoordinates(ISample sample, ISampleCoordinates coordinates) {
        // Only coordinates from this class's getCoordPrototype can be filled; any other
        // implementation fails the cast.
        float[] values = ((Coordinates) coordinates)._values;
        int index = sample.getIndex();
        // With sizes {4, 3}, index 9 gives axis 0 position 9 % 4 = 1. Then 9 / 4 = 2 gives axis 1
        // position 2.
        for (int d = 0; d < _sizes.length; d++) {
            values[d] = (float) (_origin[d] + (index % _sizes[d]) * _spacing[d]);
            index /= _sizes[d];
        }
    }

    public ISample getNearestSample(float[] coordinates) {
        int index = 0;
        int stride = 1;
        for (int d = 0; d < _sizes.length; d++) {
            // Each axis rounds to the nearest grid step, and a step outside 0 to size-1 makes the
            // whole lookup null. With origin 0, spacing 1 and sizes {4, 3}, (1.4, 2.0) gives steps
            // 1 and 2, so the index is 1 + 2*4 = 9.
            long i = Math.round((coordinates[d] - _origin[d]) / _spacing[d]);
            if (i < 0 || i >= _sizes[d])
                return null;
            index += (int) i * stride;
            stride *= _sizes[d];
        }
        return new Sample(index);
    }

    public Iterator<ISample> iterator() {
        // Each iterator keeps its own position, so separate passes do not interfere, and every
        // next call returns a new Sample.
        return new Iterator<ISample>() {
            private int _next = 0;

            public boolean hasNext() {
                return _next < _count;
            }

            public ISample next() {
                if (_next >= _count)
                    throw new NoSuchElementException();
                return new Sample(_next++);
            }
        };
    }

    private static class Sample implements ISample {
        private final int _index;

        Sample(int index) {
            _index = index;
        }

        public int getIndex() {
            return _index;
        }
    }

    private static class Coordinates implements ISampleCoordinates {
        private final float[] _values;

        Coordinates(int dimensions) {
            _values = new float[dimensions];
        }

        public float[] getFloatPrototype() {
            return new float[_values.length];
        }

        public void get(float[] coordinates) {
            System.arraycopy(_values, 0, coordinates, 0, _values.length);
        }
    }
}
