/*
 * Fetches nearby pharmacies from a public XML pharmacy-information service one page at a time on
 * background tasks. Each parsed entry is appended to a shared RecentPlaceStore, and the growing
 * list is passed to the NearbyFragment behind callback. initialize must run first: it sets
 * position, radius and the store, resets the page counter and cancels pending tasks.
 * loadPharmacies(false) then starts the first PharmacyTask, whose onPostExecute compares the
 * reported totalCount with the page counter to chain the next page. Only tasks still in
 * runningTasks refresh the screen, and all state is static and shared by every task.
 */
package app.obvavik;

import android.os.AsyncTask;

import com.fenvonix.genie.geniechokchok.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 건강보험심사평가원 전국 약국 정보조회 서비스에서 주변 약국 목록을 페이지 단위로 받아
 * 결과 저장소에 모으고 화면에 전달한다.
 */

public class PharmacyFinder{
    /**
     * The position and radius strings are appended to the query without encoding; initialize keeps
     * the previous xPos and yPos when it is given null.
     */
    public static String
            xPos,                  //px
            yPos,                   //py

            radius,                //m:반경
            serviceKey =
                    "YOUR_SERVICE_KEY";

    /**
     * Built once when the class loads, from serviceKey as it is at that moment; serviceKey is
     * declared earlier, so it is set first, and later changes to it never reach baseUrl. The query
     * ends with an open "xPos=" so loadPharmacies can append coordinates, radius and page
     * directly, and the empty region and name filters are sent as empty parameters.
     */
    public static String baseUrl =     //건강보험심사평가원_국립중앙의료원_전국 약국 정보조회 서비스
            "http://apis.data.go.kr/" +
                    "B551182/pharmacyInfoService/getParmacyBasisList" +
                    "?serviceKey=" + serviceKey +       //인증키
                    "&numOfRows=50" +           //한 페이지 결과 수
                    "&sidoCd=" +                //시도코드
                    "&sgguCd=" +                //시군구코드
                    "&emdongNm=" +              //읍면동이름
                    "&yadmNm=" +                //기관명

                    "&xPos=";                   //px

    /**
     * Incremented before each request and then overwritten by the pageNo the service reports, so
     * after page 3 is parsed it holds 3; initialize resets it to 0.
     */
    public static int
            pageNo = 0;                 //PharmacyTask 재귀호출

    /**
     * Set on the first initialize call and appended to by every task; no method in this class
     * clears it between searches.
     */
    public static RecentPlaceStore resultStore;

    /**
     * Holds every task started since the last cancelAll; completed tasks stay listed, so
     * membership marks a task as belonging to the current search.
     */
    public static final List<PharmacyTask>
            runningTasks = new ArrayList<>();

    /**
     * nextPage false marks the first page of a search and opens the progress dialog, while chained
     * calls from onPostExecute pass true; callback must already be a NearbyFragment because it is
     * cast to get the Context.
     */
    public static void loadPharmacies(boolean nextPage){
        if(!nextPage)
            ProgressHelper.showDialog(
                ((NearbyFragment)callback).getContext(),
                ((NearbyFragment)callback).getContext().getString(R.string.information_loading));

        PharmacyTask asyncTask = new PharmacyTask();
        // Because of the pre-increment, the first request after initialize asks for page 1, e.g.
        // "...&xPos=127.0&yPos=37.5&radius=1000&pageNo=1".
        asyncTask.execute(new String[]{baseUrl + xPos + "&yPos=" + yPos +
                "&radius=" + radius + "&pageNo=" + ++pageNo});

        // Registered so that cancelAll can stop it and onPostExecute can recognise it as current.
        runningTasks.add(asyncTask);
    }


    /**
     * Every use casts this to NearbyFragment, so other NearbyView implementations would fail at
     * those casts.
     */
    public static NearbyView callback;

    /**
     * 검색 위치와 반경을 설정하고 실행 중인 요청을 모두 취소한다.
     * @param _me 결과를 받을 화면
     * @param _yPos y
     * @param _xPos x
     * @param _radius r
     */
    public static PharmacyFinder initialize(NearbyView _me,
                                            String _yPos, String _xPos, String _radius){
        // Restarting the counter makes the next loadPharmacies request page 1.
        pageNo = 0;
        // The instance and store are created only once; later calls reuse them, so results from
        // earlier searches remain in the store.
        if(instance==null){
            instance = new PharmacyFinder();
            resultStore = RecentPlaceStore.getInstance();
        }

        callback = _me;

        if(_xPos != null) xPos = _xPos;
        if(_yPos != null) yPos = _yPos;

        // Unlike the coordinates, radius is replaced even when null, which would put "radius=null"
        // into the URL.
        radius = _radius;

        // Dropping every pending task from runningTasks makes any late onPostExecute from the old
        // search skip the screen update.
        cancelAll();

        return instance;
    }

    /**
     * Disconnects each opened connection to break blocking I/O, then calls cancel(true) to
     * interrupt the worker, and finally empties the list.
     */
    public static void cancelAll(){
        for(int i=0; i<runningTasks.size(); i++){
            // 아직 연결을 열지 않은 작업은 연결이 없다
            if(runningTasks.get(i).connection != null)
                runningTasks.get(i).connection.disconnect();
            runningTasks.get(i).cancel(true);
        }

        runningTasks.clear();
    }

    /**
     * Returned by initialize; all the work goes through the static members.
     */
    public static PharmacyFinder instance = null;

    ///-----------------------------------------------------------------------------------------------------------------------

    public static class PharmacyTask extends AsyncTask {
        /**
         * Public so cancelAll can disconnect it; it stays null until doInBackground opens the
         * connection.
         */
        public HttpURLConnection connection = null;

        /**
         * Returns null when opening the URL fails or the body element has no first child.
         * Otherwise it returns the totalCount as an Integer, which stays 0 for a non-200 status, a
         * result message other than "NORMAL SERVICE.", an empty root or a caught exception.
         */
        @Override
        public Object doInBackground(Object[] objects) {
            String url;
            Integer totalCount = 0;

            try{
                url = ((String[]) objects)[0];
                connection = (HttpURLConnection)new URL(url).openConnection();
            }
            catch (Exception e) {
                return null;  //connect fail
            };

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

            try{
                DocumentBuilder builder;
                builder = factory.newDocumentBuilder();

                // getResponseCode sends the request; an IOException here falls to the catch, and 0
                // is returned.
                int responseStatusCode = connection.getResponseCode();

                //평상시 코드 200
                if (responseStatusCode == HttpURLConnection.HTTP_OK) {

                    /* START: XML 문서를 파싱하는 부분 */
                    InputStream inputStream;
                    inputStream = new BufferedInputStream(connection.getInputStream());
                    Document document = builder.parse(inputStream);
                    inputStream.close();

                    Element element = document.getDocumentElement();

                    NodeList nl = element.getChildNodes();

                    // A root without children yields 0, which ends the paging.
                    if(nl.getLength() < 1) return totalCount;

                    /********************************************
                     *              [ 정보 응답 분석 ]
                     *
                     *              1. 응답메시지 Validator
                     *              2. TotalCount, pageNo 수신
                     *              3. 정보 구문분석
                     ********************************************/

                    //TOTAL통신 에러 >> 아예 코드 읽을 필요가 없다.
                    NodeList mainHeaderList = nl.item(0).getChildNodes();
                    // Searches the first root child, the header, for resultMsg; the children are
                    // picked by position, so this relies on no whitespace text nodes sitting
                    // between elements.
                    for(int i = 0; i<mainHeaderList.getLength();i++){
                        Node hl = mainHeaderList.item(i);
                        if(hl.getNodeName().compareTo("resultMsg")==0){
                            if(hl.getFirstChild().getNodeValue().compareTo("NORMAL SERVICE.")==0) continue;

                            return totalCount;
                        }
                    }

                    // The second root child is treated as the body; its children are walked in
                    // order looking for items, totalCount and pageNo.
                    Node item = nl.item(1).getFirstChild();

                    //body의 첫 자식부터 순회
                    if(item == null) return null;
                    do{
                        /**************************************************
                         *              [ TotalCount 수신 ]
                         **************************************************/
                        if(item.getNodeName().compareTo("items")==0){
                            // <item>
                            // [yadmNm <-- 기관명]
                            // [addr <-- 주소]
                            // [telno <-- 전화번호]
                            // [XPos <-- x]
                            // [YPos <-- y]
                            // </item>
                            //다음 item이 없을 때까지 Looping
                            Node attr = item.getFirstChild();

                            // Each child of items is one pharmacy entry; the do-while needs items
                            // to have at least one child.
                            do{
                                /**************************************************
                                 *              [ 시설별 정보 분류 수신 ]
                                 **************************************************/
                                RecentPlaceStore.SavedPlace place = new RecentPlaceStore.SavedPlace();

                                //필요한 항목만 분류
                                NodeList entry = attr.getChildNodes();

                                // Fields missing from an entry keep the SavedPlace defaults; the
                                // phone number goes into memo, XPos into longitude and YPos into
                                // latitude.
                                for(int j=0; j<entry.getLength(); j++){
                                    if(entry.item(j).getNodeName().compareTo("yadmNm")==0){
                                        place.name = entry.item(j).getFirstChild().getNodeValue();
                                    }
                                    else if(entry.item(j).getNodeName().compareTo("addr")==0){
                                        place.address = entry.item(j).getFirstChild().getNodeValue();
                                    }
                                    else if(entry.item(j).getNodeName().compareTo("telno")==0){
                                        place.memo = entry.item(j).getFirstChild().getNodeValue();
                                    }
                                    else if(entry.item(j).getNodeName().compareTo("XPos")==0){
                                        place.longitude = entry.item(j).getFirstChild().getNodeValue();
                                    }
                                    else if(entry.item(j).getNodeName().compareTo("YPos")==0){
                                        place.latitude = entry.item(j).getFirstChild().getNodeValue();
                                    }
                                };

                                // Entries are stored as soon as they are parsed, so a failure
                                // partway through keeps the earlier entries.
                                resultStore.add(place);
                            }while((attr = attr.getNextSibling()) != null);
                        }
                        else if(item.getNodeName().compareTo("totalCount")==0){
                            // Non-numeric text throws NumberFormatException, which the generic
                            // catch swallows, so the method returns the value read so far.
                            totalCount =
                                Integer.valueOf(item.getFirstChild().getNodeValue());
                        }
                        else if(item.getNodeName().compareTo("pageNo")==0){
                            // Writes the shared static pageNo from the worker thread, so the
                            // continuation check in onPostExecute uses the page the service
                            // reported.
                            pageNo =
                                Integer.valueOf(item.getFirstChild().getNodeValue());
                        }

                    }while((item = item.getNextSibling())!= null);
                } // end if(responseStatusCode == 200)

            } // End Try
            catch (IOException ex) {
                // Exceptions are swallowed, and control falls through to return the totalCount
                // read so far.
                ex.getMessage();
            }
            catch (ParserConfigurationException | SAXException e) {
            }
            catch (Exception e){
                e.getMessage();
            }
            finally {
                // Runs after every path past the open, including the early returns inside the try.
                connection.disconnect();
            }

            return totalCount;
        }

        //리스트 뷰 최신화
        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);

            // Chains the next page while pageNo * 30 is below totalCount. For example, with a
            // totalCount of 120, page 3 gives 90 < 120 and page 4 is requested, then page 4 gives
            // 120 and paging stops; a null result ends the chain.
            if(o != null && pageNo * 30 < (Integer) o) loadPharmacies(true);

            if(callback != null){
                boolean onMe = false;

                // A task removed by cancelAll, such as one from an earlier search, is not found
                // here and leaves the screen untouched.
                for(int i=0; i<runningTasks.size(); i++){
                    if(runningTasks.get(i) == this) {
                        onMe = true;
                        break;
                    }
                }

                // The whole store is shown each time, so every page redraws the full accumulated
                // list.
                if(onMe && !this.isCancelled())
                    ((NearbyFragment)callback).showRecentPlaces(resultStore.getItems());

            }
        }

        @Override
        public void onProgressUpdate(Object[] values) {
            super.onProgressUpdate(values);
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    };
}
