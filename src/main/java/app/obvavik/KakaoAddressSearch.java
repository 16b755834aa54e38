/*
 * Runs an address search against the Kakao local REST endpoint on a background AsyncTask and hands
 * the parsed places to the NearbyFragment. search stores the query, shows a progress dialog and
 * starts a task; each task fetches one page, parses it with StoreJsonParser and sets done from
 * StoreJsonParser.isEnd. When done is false, onPostExecute starts another task for the next page;
 * when it is true, it shows results on the fragment. All state is static and shared between tasks,
 * so callers reset page to 0 and done to true before each new query.
 */
package app.obvavik;

import android.os.AsyncTask;

import com.fenvonix.genie.geniechokchok.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

// REST API
// https://dapi.kakao.com/v2/local/search/address.{FORMAT}
public class KakaoAddressSearch {

    /**
     * Every use casts this to NearbyFragment, so it must be one and must be attached while a
     * search runs, since its context supplies the API key and the progress dialog.
     */
    public static SearchResultListener listener;
    public static List<SearchResultStore.Place> results;
    public static KakaoAddressSearch instance;
    public static String query = "";
    /**
     * buildUrl increments before use, so after a reset to 0 the first request asks for page 1.
     */
    public static int page = 0;
    /**
     * Read by parseStores before each parse and then overwritten with the parser's end flag; true
     * on the first page after a reset.
     */
    public static boolean done = true;

    public KakaoAddressSearch(SearchResultListener l) {
        listener = l;
    }

    public static class AddressSearchTask extends AsyncTask<String, Integer, String> {

        /**
         * params[0] is the full request URL from buildUrl; the return value is unused and results
         * travel through the static fields.
         */
        @Override
        public String doInBackground(String... params) {
            StringBuilder jsonHtml = new StringBuilder();
            HttpURLConnection conn;
            String json;

            try {
                URL url = new URL(params[0]);
                conn = (HttpURLConnection) url.openConnection();
                // The key is sent as an Authorization header taken from the kakao_ak string
                // resource; any failure while building the URL, opening the connection or reading
                // the context is caught just below.
                conn.setRequestProperty("Authorization", ((NearbyFragment)listener).getContext().getString(R.string.kakao_ak));
            } catch (Exception ex) {
                // If the URL or connection cannot be set up, no results are shown and no page follows.
                results = null;
                done = true;
                return null;
            }
            try {
                // A non-200 status and an IOException both fall through to the lines after
                // finally, which clear results and end the paging.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(new BufferedInputStream(conn.getInputStream())));
                    while (true) {
                        String line = br.readLine();
                        if (line == null) {
                            break;
                        }
                        jsonHtml.append(line);
                    }
                    json = jsonHtml.toString();
                    // The previous done value goes into the parser, so it can tell whether this is
                    // the first page of a query.
                    results = (new StoreJsonParser()).parseStores(json, done);
                    done = StoreJsonParser.isEnd;
                    return null;
                }
            } catch (IOException ex) {
            } finally {
                // Also runs on the successful return above, so the connection is released on every
                // path that reaches this try.
                conn.disconnect();
            }
            results = null;
            done = true;
            return null;
        }

        @Override
        public void onPostExecute(String string) {
            super.onPostExecute(string);
            // Runs on the main thread, so the fragment can be updated directly; the progress
            // dialog is dismissed inside showSearchResults.
            if (done) {
                ((NearbyFragment)listener).showSearchResults(results);
            } else {
                AddressSearchTask task = new AddressSearchTask();
                // Chains the next page only after this one has finished, so pages are requested
                // one at a time in order.
                task.execute(buildUrl());
            }
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
        }
    }

    public static String buildUrl() {
        StringBuilder sb = new StringBuilder()
                .append("https://dapi.kakao.com/v2/local/search/address.json?")
                .append("&query=").append(URLEncoder.encode(query));
        page++;
        sb.append("&page=").append(page);
        return sb.toString();
    }

    /**
     * Callers reset page and done first; otherwise the query continues from the previous query's
     * page number.
     */
    public void search(String input) {
        query = input;
        ProgressHelper.showDialog(((NearbyFragment)listener).getContext(), ((NearbyFragment)listener).getContext().getString(R.string.information_loading));
        AddressSearchTask task = new AddressSearchTask();
        task.execute(buildUrl());
    }
}
