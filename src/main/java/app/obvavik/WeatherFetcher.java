/*
 * Looks up weather for a coordinate, and in a Korean locale also a region name, and reports each
 * partial result to a WeatherListener. loadWeather picks the requests by the device country: for
 * "KR" it runs a RegionNameTask and a KoreaWeatherTask side by side, and elsewhere a single
 * WeatherTask. Every task copies what it parsed into the fetcher's shared MapMarker info. On the
 * UI thread it then calls onWeatherResult with that marker, or null, and a source code: 1 for the
 * region name, 2 for the Korean weather and 3 for the other weather. Because the tasks write into
 * the same marker, the listener may see it only partly filled, depending on which task finishes
 * first.
 */
package app.obvavik;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fenvonix.genie.geniechokchok.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOError;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//-----------------------------------------------------------------------------------------------------------------------------------------------------------

public class WeatherFetcher{

    /**
     * Created once per fetcher and shared by all its tasks, each of which overwrites only its own
     * fields; the name comes from RegionNameTask in Korea and from WeatherTask elsewhere.
     */
    public MapMarker info;

    public Context context = null;
    public WeatherListener listener;

    /**
     * context must not be null, since loadWeather and buildWeatherUrl read its configuration and
     * string resources.
     */
    public WeatherFetcher(Context context, WeatherListener listener){
        this.info = new MapMarker();
        this.context = context;
        this.listener = listener;
    }


    public void loadWeather(double latitude, double longitude){

        String regionUrl, weatherUrl;

        //한국인경우 지명과 날씨정보 모두 사용
        if(context.getResources().getConfiguration().locale.getCountry().compareTo("KR") == 0){

            //한국지명.
            regionUrl = context.getString(R.string.kakao_geo_url) +
                    "x=" + longitude + "&y=" + latitude + "&input_coord=WGS84";

            // Longitude goes into x and latitude into y; e.g. a point at 37.5, 127.0 sends
            // "x=127.0&y=37.5&input_coord=WGS84".
            new RegionNameTask(this).execute(new String[]{regionUrl});

            //한국 날씨정보
            weatherUrl = buildWeatherUrl(latitude, longitude);

            // Uses the same URL as the weather lookup abroad; it differs only in leaving the name
            // to the region task and in reporting code 2.
            new KoreaWeatherTask(this).execute(new String[]{weatherUrl});

        }else{

            weatherUrl = buildWeatherUrl(latitude, longitude);

            new WeatherTask(this).execute(new String[]{weatherUrl});
        };
    };


    /**
     * The query is assembled as base URL, units, the language resource, the locale code appended
     * right after it with no separator, then the appid resource and the coordinates. For a Korean
     * locale at 37.5, 127.0 the tail reads "kr&<appid>&lat=37.5&lon=127.0".
     */
    public final String buildWeatherUrl(double latitude, double longitude){

        StringBuilder builder = new StringBuilder();

        String url = context.getString(R.string.openweathermap_url);
        String appid = context.getString(R.string.openweathermap_appid);
        String lang = context.getString(R.string.openweathermap_lang);
        String units = context.getString(R.string.units_metric);

        builder.append(url).append("&").append(units)
                .append("&").append(lang);

        // 시스템 언어를 날씨 언어코드로 사용
        Locale systemLocale = context.getResources().getConfiguration().locale;
        // lang is reused for the locale's language code; the resource value appended above is
        // unaffected.
        lang = systemLocale.getLanguage();

        // "ko" becomes "kr", Chinese gets the country appended (e.g. "zh_TW"), and other codes
        // such as "en" pass through unchanged.
        if (lang.compareTo("ko") == 0) {
            // 한국 언어코드
            lang = "kr";
        } else if (lang.compareTo("zh") == 0) {
            // 중국어는 국가코드를 덧붙임
            lang = new StringBuilder(lang).append("_").append(systemLocale.getCountry()).toString();
        };

        builder.append(lang).append("&")
                .append(appid)
                .append("&lat=").append(latitude).append("&lon=").append(longitude);

        return builder.toString();
    };

    //---------------------------------------------------------------------------------------------------------------------------
    //날씨정보

    //해외날씨
    public static class WeatherTask extends AsyncTask {

        /**
         * owner takes a strong reference at construction, so the weak reference does not let the
         * fetcher be collected while the task lives; all the code reads owner.
         */
        public WeakReference<WeatherFetcher> ownerRef;
        public WeatherFetcher owner;

        /**
         * Returns -1 and copies nothing when either marker is null, which makes doInBackground
         * return null. Otherwise it copies name, temperature, humidity and description into the
         * shared marker from the worker thread.
         */
        public final int applyInfo(MapMarker info){
            if(owner.info == null || info == null) return -1;

            owner.info.name = info.name;
            owner.info.temperature = info.temperature;
            owner.info.humidity = info.humidity;
            owner.info.description = info.description;

            return 0;
        };


        /**
         * Returns the raw JSON text on success, or null on connection failure, a non-200 status,
         * an IOException or a null parse result; onPostExecute only tests it for null.
         */
        @Override
        public Object doInBackground(Object[] objects) {

            HttpURLConnection conn = null;
            String url = null;
            String jsonString = null;

            WeatherParser parser;

            try{
                url = ((String[]) objects)[0];
                conn = (HttpURLConnection)new URL(url).openConnection();
            }
            catch (Exception e) {
                return jsonString;  //connect fail
            };

            try{

                int responseStatusCode = conn.getResponseCode();


                if (responseStatusCode == HttpURLConnection.HTTP_OK) {

                    InputStream inputStream;
                    inputStream = new BufferedInputStream(conn.getInputStream());
                    StringBuilder sb = new StringBuilder();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                    String readed;
                    // Lines are joined without separators, which JSON parsing tolerates.
                    while ((readed = bufferedReader.readLine()) != null) {
                        sb.append(readed);
                    }

                    jsonString = sb.toString();

                    parser = new WeatherParser();

                    if(applyInfo(parser.parseWeather(jsonString)) <0)
                        jsonString = null;
                };

            }catch(IOException ex){
            }
            finally{
                // Runs after every path past the open, so the connection is released even when
                // reading fails.
                conn.disconnect();
            };

            return jsonString;
        }


        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);

            // Passes the shared marker itself, not a copy, tagged 3; null tells the listener this
            // lookup failed.
            if(owner != null && owner.listener != null)
                owner.listener.onWeatherResult(o == null ? null : owner.info, 3);

        }

        @Override
        public void onProgressUpdate(Object[] values) {
            super.onProgressUpdate(values);
        }

        /**
         * owner must not be null, because applyInfo dereferences it without a check.
         */
        public WeatherTask(WeatherFetcher owner){
            ownerRef = new WeakReference<>(owner);
            this.owner = ownerRef.get();
        };
    };


    //한국 날씨
    public static class KoreaWeatherTask extends AsyncTask {

        public WeakReference<WeatherFetcher> ownerRef;
        public WeatherFetcher owner;

        /**
         * Same rule as WeatherTask.applyInfo, but the name is left for RegionNameTask to fill.
         */
        public final int applyInfo(MapMarker info){
            if(owner.info == null || info == null) return -1;

            owner.info.temperature = info.temperature;
            owner.info.humidity = info.humidity;
            owner.info.description = info.description;

            return 0;
        };


        @Override
        public Object doInBackground(Object[] objects) {

            HttpURLConnection conn = null;
            String url = null;
            String jsonString = null;

            WeatherParser parser;

            try{
                url = ((String[]) objects)[0];
                conn = (HttpURLConnection)new URL(url).openConnection();
            }
            catch (Exception e) {
                return jsonString;  //connect fail
            };

            try{

                int responseStatusCode = conn.getResponseCode();


                if (responseStatusCode == HttpURLConnection.HTTP_OK) {

                    InputStream inputStream;

                    inputStream = new BufferedInputStream(conn.getInputStream());
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                    StringBuilder sb = new StringBuilder();

                    String readed;
                    while ((readed = bufferedReader.readLine()) != null) {
                        sb.append(readed);
                    }

                    jsonString = sb.toString();

                    parser = new WeatherParser();

                    if(applyInfo(parser.parseWeather(jsonString)) <0)
                        jsonString = null;
                };

            }catch(IOException ex){
                // Unlike the other tasks, this one logs the I/O failure and the connection at
                // debug level before returning null.
                Log.d("conn", "" + ex.getMessage() + "conn:" + conn);
            }
            finally{
                conn.disconnect();
            };

            return jsonString;
        }


        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
            if(owner != null && owner.listener != null)
                owner.listener.onWeatherResult(o == null ? null : owner.info, 2);

        }

        @Override
        public void onProgressUpdate(Object[] values) {
            super.onProgressUpdate(values);
        }

        public KoreaWeatherTask(WeatherFetcher owner){
            ownerRef = new WeakReference<>(owner);
            this.owner = ownerRef.get();
        };
    };



/*START: location to Korea name*/

    public static class RegionNameTask extends AsyncTask {

        /**
         * As in the weather tasks, owner is a strong reference, and it must be set because
         * doInBackground reads owner.context.
         */
        public WeakReference<WeatherFetcher> ownerRef;
        public WeatherFetcher owner;

        @Override
        public Object doInBackground(Object[] objects) {

            HttpURLConnection conn = null;
            String url = null;
            String jsonString = null;

            try{
                url = ((String[]) objects)[0];
                conn =
                        (HttpURLConnection)new URL(url).openConnection();

                // The authorization header value comes from a string resource; any exception here,
                // including a missing owner or context, is caught and yields null.
                conn.setRequestProperty("Authorization",
                        owner.context.getString(R.string.kakao_ak));
            }
            catch (Exception e) {
                return jsonString;  //connect fail
            };

            try{
                int responseStatusCode = conn.getResponseCode();

                //평상시 코드 200
                if (responseStatusCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream;
                    StringBuilder sb;

                    inputStream = new BufferedInputStream(conn.getInputStream());
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                    sb = new StringBuilder();

                    String readed;
                    while ((readed = bufferedReader.readLine()) != null) {
                        sb.append(readed);
                    }

                    jsonString = sb.toString();

                    //범주형 지명 구문
                    MapMarker info = null;

                    if(jsonString != null){

                        //"region_type"이 "H"(행정동)인 항목의 지명만 사용한다.

                        try {
                            JSONObject jo = new JSONObject(jsonString);

                            info = new MapMarker();

                            //documents 배열을 꺼낸다
                            JSONArray ja = jo.getJSONArray("documents");

                            // Every documents entry whose region_type is "H" overwrites the name,
                            // so the last one wins. For example, entries typed "B" then "H" give
                            // the "H" address_name; if none match, info stays non-null with its
                            // default name.
                            for(int i =0; i < ja.length(); i++) {
                                // JsonArray 안의 json 으로 데이터 취득
                                JSONObject region = (JSONObject) ja.get(i);

                                //"H"의 address_name으로 명칭이 구성된다.
                                if(region.getString("region_type").compareTo("H") == 0){
                                    info.setName(region.getString("address_name"));
                                }
                            };
                        } catch (IOError e){
                            // After a JSON error, info keeps what was set before the failure; if
                            // the JSONObject itself cannot be built, info stays null.
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        };
                    };

                    // A null marker makes the task return null, which the listener receives as
                    // null with code 1; otherwise only the name is copied into the shared marker.
                    if(owner.info == null || info == null) jsonString = null;
                    else{
                        //지명만 반영한다.
                        owner.info.name = info.name;
                    }
                };

            }catch(IOException ex){
            }
            finally{
                conn.disconnect();
            };

            return jsonString;
        }


        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Code 1 marks the region-name result.
            if(owner != null && owner.listener != null)
                owner.listener.onWeatherResult(o == null ? null : owner.info, 1);
        }

        @Override
        public void onProgressUpdate(Object[] values) {
            super.onProgressUpdate(values);
        }

        /**
         * The stored owner must be non-null for doInBackground to read its context and marker.
         */
        public RegionNameTask(WeatherFetcher owner){
            ownerRef = new WeakReference<>(owner);
            this.owner = ownerRef.get();
        };
    };

/*END: location to Korea name*/

}
