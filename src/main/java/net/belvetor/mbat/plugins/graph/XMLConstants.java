/*
 * Holds element and attribute name strings for the graph model XML as static final constants; as
 * compile-time String constants, they are copied into each class that uses them.
 */
package net.belvetor.mbat.plugins.graph;

/**
 * XMLConstants defines constants relating to the graph model XML schema.
 */
public class XMLConstants
{
        /* Graph Elements */
        public final static String META_ELEMENT = "meta";
        public final static String STRUCTURE_ELEMENT = "structure";
        public final static String LABEL_ELEMENT = "label";
        public final static String EDGE_ELEMENT = "edge";

        /* Graph Attributes */
        public final static String ID_ATTRIBUTE = "id";
        public final static String COLOR_ATTRIBUTE = "color";
        public final static String ABBREV_ATTRIBUTE = "abbreviation";
        public final static String NAME_ATTRIBUTE = "name";
        public final static String DESC_ATTRIBUTE = "description";
        public final static String SHAPE_ATTRIBUTE = "shape";
        public final static String URL_ATTRIBUTE = "url";
        public final static String ATLAS_ATTRIBUTE  = "atlas";
        /**
         * Source and target name an edge's two endpoints; the XML spells them as these words, not
         * with the shortened constant names.
         */
        public final static String EDGE_SRC_ATTRIBUTE  = "source";
        public final static String EDGE_TARGET_ATTRIBUTE  = "target";
}
