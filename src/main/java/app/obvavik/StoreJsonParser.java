/*
 * Turns one JSON page of place results into entries of the shared SearchResultStore and records in
 * isEnd the page's meta.is_end flag. With bClearOld true the earlier results are emptied first;
 * with false this page is appended to them.
 */
package app.obvavik;

import java.io.IOError;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreJsonParser {
    public static Boolean isEnd = true;

    public List<SearchResultStore.Place> parseStores(String json, boolean bClearOld)
    {
        // A null body returns null without touching the stored results or isEnd.
        if(json == null) {
            return null;
        }
        if (SearchResultStore.instance == null) {
            SearchResultStore.instance = new SearchResultStore();
        }
        SearchResultStore search = SearchResultStore.instance;
        if (bClearOld)
        {
            search.clear();
        }
        // On a JSON error, entries added before it stay, isEnd keeps its old value, and the
        // results are still returned.
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray storeArray = jsonObject.getJSONArray("documents");

            for(int i = 0 ; i < storeArray.length() ; i++)
            {
                JSONObject store = (JSONObject) storeArray.get(i);

                // Each document is added with its address_name, then y, then x.
                search.add(store.getString("address_name"), store.getString("y"),store.getString("x"));
            }

            JSONObject metaObject = jsonObject.getJSONObject("meta");
            isEnd = metaObject.getBoolean("is_end");

        } catch (IOError err) {
            err.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return search.getResults();
    }

}
