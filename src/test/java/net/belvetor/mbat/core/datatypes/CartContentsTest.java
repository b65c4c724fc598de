/*
 * Checks the cart's data types directly, without the window. A cart holding a file, an image and a
 * probe is frozen to a file and thawed back equal. Annotation lists handed to structures are not
 * shared with the caller. A query result keeps a single list for each data type. The freeze test
 * first registers the plug-ins under plugins/workspaces, relative to the working folder.
 */
package net.belvetor.mbat.core.datatypes;

import static org.junit.Assert.*;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import net.belvetor.common.xml.XMLSerializer;
import net.belvetor.mbat.cart.mbCartStore;
import net.belvetor.mbat.pluginmanager.mbManagerPlugin;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The cart file: mbCartStore.freeze writes the cart's Vector<mbObject> and, beside it, the metadata
 * naming the plug-ins in use; thaw reads the cart back through those plug-ins' class loaders.
 */
public class CartContentsTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void cartIsThawedBackEqual() throws Exception
    {
        Vector<mbObject> cart = new Vector<mbObject>();
        cart.add(new FileObject("/data/atlas/brain.nii", "brain.nii"));

        Image2D image = new Image2D("img-7", "Calb1 sagittal");
        HashMap<Image2D.URL_TYPES, String> urls = new HashMap<Image2D.URL_TYPES, String>();
        urls.put(Image2D.URL_TYPES.THUMBNAILURL, "http://images.example/7/160.jpg");
        urls.put(Image2D.URL_TYPES.FULLSIZEURL, "http://images.example/7/full.jp2");
        // Two URL kinds and an annotation give the image state beyond its ID and name, which the
        // round trip has to keep.
        image.setImageURLList(urls);
        image.addAnnotation(new Annotation("Stain Type", "ISH"));
        cart.add(image);

        Probe probe = new Probe("RP_050317_01_A10");
        probe.setProbeName("Calb1 probe");
        probe.addAnnotation(new Annotation("Sex", "male"));
        probe.addAnnotation(new Annotation("Entrez Gene", "http://genes.example/12307"));
        cart.add(probe);

        // the metadata lists the workspaces of the workspace core's extension point
        mbManagerPlugin.getInstance().registerPluginsByDirectory(new File("plugins/workspaces"));
        File cartFile = tmp.newFile("my.cart");
        mbCartStore.freeze(cart, new Vector<String>(), cartFile);
        // The metadata file is named after the cart file without .cart, plus _mtd, so my.cart gets
        // my_mtd.
        assertTrue(new File(tmp.getRoot(), "my_mtd").isFile());
        Vector<mbObject> thawed = mbCartStore.thaw(cartFile);

        // Comparing the XML of both carts checks every serialized field at once; the assertions
        // after it spot-check values through each type's getters.
        assertEquals(XMLSerializer.serialize(cart), XMLSerializer.serialize(thawed));
        assertEquals("/data/atlas/brain.nii", ((FileObject) thawed.get(0)).getFullPathFileName());
        assertEquals("http://images.example/7/160.jpg",
                ((Image2D) thawed.get(1)).getImageURLList().get(Image2D.URL_TYPES.THUMBNAILURL));
        mbAnnotatedObject thawedProbe = (mbAnnotatedObject) thawed.get(2);
        assertEquals("Calb1 probe", thawedProbe.getName());
        assertEquals("male", thawedProbe.getAnnotation("Sex").toString());
        // Both annotations survive, not only the first.
        assertEquals(2, thawedProbe.getAnnotations().size());
    }

    /** BMProbe hands one list to several structures: each must keep its own annotations. */
    @Test
    public void setAnnotationsDoesNotShareTheCallersList()
    {
        Vector<Annotation> shared = new Vector<Annotation>();
        shared.add(new Annotation("Project Name", "P1"));
        Structure first = new Structure("Cerebellum");
        Structure second = new Structure("Hippocampus");
        // Both structures receive the same list object.
        first.setAnnotations(shared);
        second.setAnnotations(shared);

        // Adding here must change only the first structure's own copy: the second still holds one
        // annotation, and the shared list is left as it was.
        first.addAnnotation(new Annotation("CNS Area", "cerebellum"));

        assertEquals(1, second.getAnnotations().size());
        assertEquals(1, shared.size());
        assertNull(second.getAnnotation("CNS Area"));
        assertEquals("cerebellum", first.getAnnotation("CNS Area").getData());
    }

    /** A source that sends the same kind twice gets one list of that kind, holding both. */
    @Test
    public void queryResultGathersObjectsByKind()
    {
        mbQueryResult result = new mbQueryResult();
        Vector<Gene> genes = new Vector<Gene>();
        genes.add(new Gene("Calb1"));
        result.addAnnotatedObjects(mbQueryResult.DATATYPE.GENE, genes);
        // The caller's list is cleared and refilled between the calls, so still finding Calb1
        // shows the result kept the objects rather than the caller's Vector.
        genes.clear();
        genes.add(new Gene("Pvalb"));
        result.addAnnotatedObjects(mbQueryResult.DATATYPE.GENE, genes);

        assertEquals(1, result.getDataTypes().size());
        Vector<mbAnnotatedObject> kept = result.getAnnotatedObjects(mbQueryResult.DATATYPE.GENE);
        assertEquals(2, kept.size());
        assertEquals("Calb1", kept.get(0).getName());
        // A kind that was never added gives null, not an empty list.
        assertNull(result.getAnnotatedObjects(mbQueryResult.DATATYPE.PROBE));
    }
}
