/*
 * Unit tests for the store JSON parser and the two list adapters, run under Robolectric so that
 * adapter views can be created. page() builds a minimal search answer. The parser tests depend on
 * the static isEnd flag and the SearchResultStore singleton, so each test sets the shared state it
 * reads.
 */
package app.obvavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FinderRulesTest {
    /**
     * Builds a page in the search answer's shape: each name becomes a document at x 126.9, y 37.5,
     * and end becomes meta.is_end.
     */
    private static String page(boolean end, String... names) {
        StringBuilder documents = new StringBuilder();
        for (String name : names) {
            documents.append(documents.length() > 0 ? "," : "")
                    .append("{\"address_name\":\"").append(name).append("\",\"x\":\"126.9\",\"y\":\"37.5\"}");
        }
        return "{\"documents\":[" + documents + "],\"meta\":{\"is_end\":" + end + "}}";
    }

    @Test
    public void storeJsonParserClearsOnlyWhenAskedAndReadsIsEnd() {
        StoreJsonParser parser = new StoreJsonParser();
        parser.parseStores(page(false, "a", "b"), true);
        assertFalse(StoreJsonParser.isEnd);
        // Passing false appends to the list kept from the previous call, so the two earlier stores
        // plus "c" give 3, and is_end true is copied into the static flag.
        assertEquals(3, parser.parseStores(page(true, "c"), false).size());
        assertTrue(StoreJsonParser.isEnd);
        // Passing true clears the list first, so "c" comes back alone; the parse also fills the
        // SearchResultStore singleton, with y read as latitude.
        assertEquals("c", parser.parseStores(page(false, "c"), true).get(0).name);
        assertEquals(1, SearchResultStore.getInstance().getResults().size());
        assertEquals("37.5", SearchResultStore.getInstance().getResults().get(0).latitude);
    }

    @Test
    public void storeJsonParserKeepsEntriesBeforeABadOne() {
        StoreJsonParser parser = new StoreJsonParser();
        // isEnd is static and keeps the last test's value, so it is set false here to show that
        // the broken page never reaches meta.is_end.
        StoreJsonParser.isEnd = false;
        String broken = "{\"documents\":[{\"address_name\":\"a\",\"x\":\"1\",\"y\":\"2\"},{\"x\":\"1\"}],\"meta\":{\"is_end\":true}}";
        // Parsing stops at the second document, which has no address_name, so only the first is
        // returned.
        assertEquals(1, parser.parseStores(broken, true).size());
        assertFalse(StoreJsonParser.isEnd);
    }

    @Test
    public void adaptersAddTheirBlankRows() {
        StoreListAdapter stores = new StoreListAdapter(null);
        assertEquals(0, stores.getItemCount());
        stores.stores = Arrays.asList(new RecentPlaceStore.SavedPlace(), new RecentPlaceStore.SavedPlace());
        // A non-empty list gets one extra blank row, so 2 stores give 3 items, while an empty list
        // gives 0.
        assertEquals(3, stores.getItemCount());

        SearchResultAdapter places = new SearchResultAdapter(null);
        assertEquals(0, places.getItemCount());
        places.places = Arrays.asList(new SearchResultStore.Place(), new SearchResultStore.Place(), new SearchResultStore.Place());
        // The search adapter adds two blank rows instead, so 3 places give 5.
        assertEquals(5, places.getItemCount());

        RecyclerView.ViewHolder holder = places.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        places.onBindViewHolder(holder, 0);
        // Position 3 is a blank row; binding it over a holder that just showed place 0 must clear
        // both the click listener and the place.
        places.onBindViewHolder(holder, 3);
        assertFalse(holder.itemView.hasOnClickListeners());
        assertNull(((SearchResultAdapter.PlaceViewHolder) holder).place);
    }
}
