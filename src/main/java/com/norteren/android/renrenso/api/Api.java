/*
 * Wraps each call to the news server as a static method that builds a request URL, fetches it with
 * a new HttpNetClient, decodes the bytes as UTF-8, parses the JSON and fills an ApiResult with a
 * state, a message and a typed data object. Fixed endpoints are addressed through makeUrl, which
 * joins the host, the action and the common client parameters. URLs that the server hands back
 * (page, comment, content and grade links) are instead passed through dealUrl, which appends the
 * same common parameters to the end. The getJson helpers at the bottom turn any missing or
 * mistyped key into a default value, so a partial response still parses and yields empty fields
 * rather than throwing. Every request method catches Exception and reports FAIL with null data, so
 * callers branch on state instead of handling exceptions.
 */
package com.norteren.android.renrenso.api;

import com.norteren.jikenews.Jike;
import com.norteren.jikenews.JikeConstant;
import com.norteren.jikenews.model.result.ApiResult;
import com.norteren.utils.CityHelper;
import com.norteren.android.renrenso.javabeans.Comments;
import com.norteren.android.renrenso.javabeans.GpList;
import com.norteren.android.renrenso.javabeans.GuanZhu;
import com.norteren.android.renrenso.javabeans.News;
import com.norteren.jikenews.model.NewsContent;
import com.norteren.jikenews.model.Region;
import com.norteren.android.renrenso.javabeans.ResultModel;
import com.norteren.android.renrenso.javabeans.SearchResult;
import com.norteren.jikenews.model.TodayContent;
import com.norteren.android.renrenso.javabeans.TuiJianList;
import com.norteren.android.renrenso.javabeans.Version;
import com.norteren.android.renrenso.javabeans.WaitMsg;
import com.norteren.jikenews.model.Weather;
import com.norteren.android.renrenso.net.HttpNetClient;
import com.norteren.android.renrenso.net.PostParam;
import com.norteren.android.renrenso.ui.item.HotOverlay;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务器数据交互接口
 */
public class Api implements JikeConstant {

    /**
     * Base of every URL built by makeUrl and getDaoHangUrl; URLs that go through dealUrl come from
     * the server and do not use it.
     */
    public static final String host = "http://ms.goso.cn";

    // ----------------------------------模块导航-----------------------------------

    public static String getDaoHangUrl() {
        // Only builds the navigation page address for the caller to open; no request is made here.
        return host+"/daohang.html";
    }

    // ----------------------------------首页-----------------------------------

    /**
     * 首页数据
     */
    public static ApiResult<ResultModel> getSy() {
        // Loads the first page of ten items from the latest-news feed through the paged overload.
        return getSyZxw(10,1);
    }
    /**首页最新闻数据*/
    public static ApiResult<ResultModel> getSyZxw(int pageSize,int pageNo){
        StringBuffer sb = new StringBuffer();
        // With pageSize 10 and pageNo 1 this gives "&info=ZXXW&page_size=10&page_no=1", which
        // makeUrl adds after the common parameters.
        sb.append("&info=ZXXW").append("&page_size=").append(pageSize).append("&page_no=").append(pageNo);
        String url = makeUrl("sy_v2.do", sb.toString());
        // All three public latest-news overloads end in the private parser below, so they share
        // one response format and one error path.
        return getSyZxw(url);
    }

    /**首页最新闻数据*/
    public static ApiResult<ResultModel> getSyZxw(int h,int pageSize,int pageNo){
        StringBuffer sb = new StringBuffer();
        String hour = String.valueOf(h);
        // Pads single-digit hours to two characters, so h = 7 is sent as "h=07" while h = 14 stays
        // "h=14".
        if(h<10) hour = "0"+h;
        sb.append("&info=ZXXW").append("&h=").append(hour).append("&page_size=").append(pageSize).append("&page_no=").append(pageNo);
        String url = makeUrl("sy_v2.do", sb.toString());
        return getSyZxw(url);
    }

    /**首页最新闻数据*/
    public static ApiResult<ResultModel> getSyZxw(String page_url,int h,int pageSize,int pageNo){
        String hour = String.valueOf(h);
        if(h<10) hour = "0"+h;
        // Starts from a server-supplied page URL, such as the page_url that the parser stores, and
        // adds only the hour and the paging; no info=ZXXW is added, so that URL must already name
        // the feed.
        String url = dealUrl(new StringBuffer(page_url).append("&h=").append(hour).append("&page_size=").append(pageSize).append("&page_no=").append(pageNo));
        return getSyZxw(url);
    }

    /**
     * Shared parser for the latest-news overloads: it takes a finished URL and maps the "news"
     * array into a ResultModel together with its paging counters and page_url.
     */
    private static ApiResult<ResultModel> getSyZxw(String url){
        ApiResult<ResultModel> apiResult = new ApiResult<ResultModel>();

        try {
            HttpNetClient httpHelper = new HttpNetClient();

            byte []bytes = httpHelper.get(url).asBytes();
            // The response body is always decoded as UTF-8, whatever headers the server sends.
            String data = new String(bytes,"UTF-8");

            JSONObject jsonObject = new JSONObject(data);
            // isNull is true both for a missing key and for an explicit JSON null, and either case
            // gives WARNING with data left unset instead of an empty list.
            if(!jsonObject.isNull("news")){
                apiResult.state = ApiResult.SUCCESS;
                apiResult.info ="请求数据成功";
                //获取信息成功后，将获取到的json数据进行必要分析
                ResultModel rm = new ResultModel();
                // getJsonInt returns 0 for a missing or non-numeric field, so a partial response
                // still fills every counter.
                rm.page_no = getJsonInt(jsonObject, "page_no");
                rm.page_count=getJsonInt(jsonObject, "page_count");
                rm.page_size=getJsonInt(jsonObject, "page_size");
                rm.records_count=getJsonInt(jsonObject, "records_count");
                // The page_url is kept on the model so the String overload above can request
                // further pages from it.
                rm.page_url = getJsonString(jsonObject,"page_url");

                // If "news" is not an array, getJsonArray returns an empty one, so size is 0 and
                // rm.news becomes an empty array, never null.
                JSONArray jsonArray = getJsonArray(jsonObject, "news");
                int size = jsonArray.length();
                rm.news =new News[size];
                for(int i=0;i<size;i++){
                    rm.news[i] = new News();
                    // A non-object element becomes an empty JSONObject, so that News ends up with
                    // every field set to "".
                    JSONObject jo = getJsonObject(jsonArray,i);

                    rm.news[i].setTitle(getJsonString(jo, "title"));
                    rm.news[i].setPubTime(getJsonString(jo,"time"));
                    rm.news[i].setIntro(getJsonString(jo,"intro"));
                    rm.news[i].setUrl(getJsonString(jo,"url"));
                    // In this feed the source is read from "site"; the headline and attention
                    // feeds read it from "from".
                    rm.news[i].setFrom(getJsonString(jo,"site"));
                }
                apiResult.data = rm;
            }else{
                apiResult.state = ApiResult.WARNING;
                apiResult.info="最新闻数据为空";
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Only this parser also sends the exception message to logToFile; the other methods
            // just print the stack trace.
            logToFile("getSy_excetion:"+e.getMessage());
            apiResult.state = ApiResult.FAIL;
            apiResult.info = "联网失败";
            apiResult.data = null;
        }
        return apiResult;
    }

    /**新闻头条*/
    public static ApiResult getSyWztt(int pageSize,int pageNo){
        // The headline feed uses the same sy_v2.do action with info=WZTT and the same ResultModel
        // shape as the latest-news feed, but it keeps no page_url.
        ApiResult apiResult = new ApiResult();
        StringBuffer sb = new StringBuffer();
        sb.append("&info=WZTT").append("&page_size=").append(pageSize).append("&page_no=").append(pageNo);
        String url = makeUrl("sy_v2.do", sb.toString());
        try {
            HttpNetClient httpHelper = new HttpNetClient();

            byte []bytes = httpHelper.get(url).asBytes();
            String data = new String(bytes,"UTF-8");

            JSONObject jsonObject = new JSONObject(data);
            if(!jsonObject.isNull("news")){
                apiResult.state = ApiResult.SUCCESS;
                apiResult.info ="请求数据成功";
                //获取信息成功后，将获取到的json数据进行必要分析
                ResultModel rm = new ResultModel();
                rm.page_no = getJsonInt(jsonObject, "page_no");
                rm.page_count=getJsonInt(jsonObject, "page_count");
                rm.page_size=getJsonInt(jsonObject, "page_size");
                rm.records_count=getJsonInt(jsonObject, "records_count");

                JSONArray jsonArray = getJsonArray(jsonObject, "news");
                int size = jsonArray.length();
                rm.news =new News[size];
                for(int i=0;i<size;i++){
                    rm.news[i] = new News();
                    JSONObject jo = getJsonObject(jsonArray,i);

                    rm.news[i].setTitle(getJsonString(jo, "title"));
                    rm.news[i].setPubTime(getJsonString(jo,"time"));

                    // The item's "hot" value is stored through setLevel, so the list reuses the
                    // News level field to show heat.
                    rm.news[i].setLevel(getJsonString(jo, "hot"));

                    rm.news[i].setFrom(getJsonString(jo,"from"));

                    rm.news[i].setUrl(getJsonString(jo,"url"));
                }
                apiResult.data = rm;
            }else{
                apiResult.state = ApiResult.WARNING;
                apiResult.info="网站头条数据为空";
            }
        } catch (Exception e) {
            e.printStackTrace();
            apiResult.state = ApiResult.FAIL;
            apiResult.info = "联网失败";
            apiResult.data = null;
        }
        return apiResult;
    }

    /**首页关注*/
    public static ApiResult<GuanZhu> getSyGz(int pageSize,int pageNo){
        // Defaults the sort to "attens"; the three-argument overload sends the given order value
        // as it is.
        return getSyGz(pageSize,pageNo,"attens");
    }

    /**首页关注*/
    public static ApiResult<GuanZhu> getSyGz(int pageSize,int pageNo,String order){
        ApiResult<GuanZhu> apiResult = new ApiResult<GuanZhu>();
        StringBuffer sb = new StringBuffer();
        // For pageSize 20, pageNo 2 and the default order this adds
        // "&info=GZ&page_size=20&page_no=2&order=attens".
        sb.append("&info=GZ").append("&page_size=").append(pageSize).append("&page_no=").append(pageNo).append("&order=").append(order);
        String url = makeUrl("sy_v2.do", sb.toString());
        try {
            HttpNetClient httpHelper = new HttpNetClient();

            byte []bytes = httpHelper.get(url).asBytes();
            String data = new String(bytes,"UTF-8");

            JSONObject jsonObject = new JSONObject(data);
                // Unlike the latest-news feed there is no check for "news" here: any response that
                // parses as JSON is reported as SUCCESS, and a missing array gives zero items.
                apiResult.state =ApiResult.SUCCESS;
                apiResult.info="请求数据成功";

                //获取请求到的数据
                GuanZhu guanZhu = new GuanZhu();
                guanZhu.setPageNo(getJsonInt(jsonObject, "page_no"));
                guanZhu.setPageCount(getJsonInt(jsonObject, "page_count"));
                guanZhu.setPageSize(getJsonInt(jsonObject, "page_size"));
                guanZhu.setRecordsCount(getJsonInt(jsonObject, "records_count"));

                JSONArray jsonArray = getJsonArray(jsonObject, "news");
                int size = jsonArray.length();
                GuanZhu.News []news = new GuanZhu.News[size] ;
                for (int i=0;i<size;i++){
                     // GuanZhu.News is an inner class, so each item needs the guanZhu instance as
                     // its outer object; a plain new would not compile.
                     news[i] = guanZhu.new News();

                    JSONObject jo = getJsonObject(jsonArray,i);

                    news[i].setTitle(getJsonString(jo, "title"));
                    news[i].setTime(getJsonString(jo,"time"));
                    news[i].setHots(getJsonString(jo,"hots"));

                    news[i].setFrom(getJsonString(jo,"from"));

                    news[i].setUrl(getJsonString(jo,"url"));
                    news[i].setIntro(getJsonString(jo, "intro"));

                    // The comment count is kept as a string, the same way as the hots value above
                    // it.
                    news[i].setComments(getJsonString(jo, "comments"));
                }

                guanZhu.setNews(news);

                apiResult.data = guanZhu;
        } catch (Exception e) {
            e.printStackTrace();
            apiResult.state = ApiResult.FAIL;
            apiResult.info = "联网失败";
            apiResult.data = null;
        }
        return apiResult;
    }

    /**热词*/
    public static ApiResult getSyRc(int pageSize,int pageNo){
        ApiResult apiResult = new ApiResult();
        StringBuffer sb = new StringBuffer();
        // The hot-word list is requested with info=RC and paged the same way as the other sy_v2.do
        // feeds.
        sb.append("&info=RC").append("&page_size=").append(pageSize).append("&page_no=").append(pageNo);
        String url = makeUrl("sy_v2.do", sb.toString());
        try {
            HttpNetClient httpHelper = new HttpNetClient();

            byte []bytes = httpHelper.get(url).asBytes();
            String data = new String(bytes,"UTF-8");

            JSONObject jsonObject = new JSONObject(data);
            // The payload key here is "hot_words", not "news", so this check and the array read
            // below must change together.
            if(!jsonObject.isNull("hot_words")){
                apiResult.state = ApiResult.SUCCESS;
                apiResult.info ="请求数据成功";
                //获取信息成功后，将获取到的json数据进行必要分析
                ResultModel rm = new ResultModel();
                rm.page_no = getJsonInt(jsonObject, "page_no");
                rm.page_count=getJsonInt(jsonObject, "page_count");
                rm.page_size=getJsonInt(jsonObject, "page_size");
                rm.records_count=getJsonInt(jsonObject, "records_count");

                JSONArray jsonArray = getJsonArray(jsonObject, "hot_words");
                int size = jsonArray.length();
                rm.news =new News[size];
                for(int i=0;i<size;i++){
                    rm.news[i] = new News();
                    JSONObject jo = getJsonObject(jsonArray,i);

                    // Each hot word is carried in a News with only a title (the word) and a url,
                    // and the other fields stay at their defaults.
                    rm.news[i].setTitle(getJsonString(jo, "word"));
                    rm.news[i].setUrl(getJsonString(jo,"url"));
                }
                apiResult.data = rm;
            }else{
                apiResult.state = ApiResult.WARNING;
                apiResult.info="网站头条数据为空";
            }
        } catch (Exception e) {
            e.printStackTrace();
            apiResult.state = ApiResult.FAIL;
            apiResult.info = "联网失败";
            apiResult.data = null;
        }
        return apiResult;
    }

    // ----------------------------------实时-----------------------------------
    /**
     * 实时数据
     */
    public static ApiResult getPindao(int pindaoId,int pageSize,int pageNo) {
        ApiResult apiResult = new ApiResult();
        // The channel is sent as "&pd=" followed by the URL-encoded UTF-8 form of a fixed label
        // chosen by the index.
        String type="&pd=";
        try{
            // Indexes 0 to 8 each choose a different channel label; the order here has to match
            // the order of the channels in the calling UI.
            switch (pindaoId) {
            case 0:
                type +=URLEncoder.encode("国内", "utf-8");
                break;
            case 1:
                type +=URLEncoder.encode("国际", "utf-8");
                break;
            case 2:
                type +=URLEncoder.encode("科技", "utf-8");
                break;
            case 3:
                type +=URLEncoder.encode("财经", "utf-8");
                break;
            case 4:
                type +=URLEncoder.encode("娱乐", "utf-8");
                break;
            case 5:
                type +=URLEncoder.encode("体育", "utf-8");
                break;
            case 6:
                type +=URLEncoder.encode("军事", "utf-8");
                break;
            case 7:
                type +=URLEncoder.encode("教育", "utf-8");
                break;
            case 8:
                type +=URLEncoder.encode("汽车", "utf-8");
                break;
            // Any index outside 0 to 8, negative ones included, falls back to the same label as
            // index 0.
            default:
                type +=URLEncoder.encode("国内", "utf-8");
                break;
            }
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
        }
        StringBuffer sb = new StringBuffer();
        // For channel 2, pageSize 15 and pageNo 1 this gives "&pd=<encoded
        // label>&page_size=15&page_no=1" on the rb_v2.do action.
        sb.append(type).append("&page_size=").append(pageSize).append("&page_no=").append(pageNo);
        String url = makeUrl("rb_v2.do",sb.toString());

        try{
            HttpNetClient httpHelper = new HttpNetClient();
            byte[] bytes = httpHelper.get(url).asBytes();
            String data = new String(bytes,"UTF-8");

            JSONObject jsonObject = new JSONObject(data);
            // This feed keeps its items under "ph"; if that key is missing or null the branch
            // below reports WARNING.
            if( ! jsonObject.isNull("ph")){
                apiResult.state = ApiResult.SUCCESS;
                apiResult.info = "请求数据成功";
                ResultModel rm = new ResultModel();
                rm.page_no = getJsonInt(jsonObject, "page_no");
                rm.page_count=getJsonInt(jsonObject, "page_count");
                rm.page_size=getJsonInt(jsonObject, "page_size");
                rm.records_count=getJsonInt(jsonObject, "records_count");

                JSONArray jsonArray = getJsonArray(jsonObject, "ph");

                int size = jsonArray.length();
                rm.news = new News[size];

                for(int i=0;i<size;i++){
                    rm.news[i] = new News();
                    JSONObject jo = getJsonObject(jsonArray,i);

                    rm.news[i].setTitle(getJsonString(jo, "title"));
                    // The item's own "level" key fills the level field here, while the headline
                    // feed fills it from "hot".
                    rm.news[i].setLevel(getJsonString(jo, "level"));
                    rm.news[i].setIntro(getJsonString(jo,"intro"));
                    rm.news[i].setUrl(getJsonString(jo,"url"));

                    rm.news[i].setPubTime(getJsonString(jo,"time"));
                    rm.news[i].setFrom(getJsonString(jo,"site"));
                }
                apiResult.data = rm;

            } else {
                apiResult.state = ApiResult.WARNING;
                apiResult.info = "请求数据为空";
                // On WARNING, data holds the raw JSONObject rather than a ResultModel, so a caller
                // has to check state before casting data.
                apiResult.data = jsonObject;
            }
        } catch (Exception e){
            e.printStackTrace();
            apiResult.state = ApiResult.FAIL;
            apiResult.info = "联网失败";
            apiResult.data = null;
        }
        return apiResult;
    }

    /**
     * 关注
     */
    public static ApiResult<GpList> getGpList(int pageSize,int pageNo) {
        // Reads the gp_v3.do list; it reports SUCCESS for any parseable JSON and turns a missing
        // "result" array into zero entries.
        ApiResult<GpList> apiResult = new ApiResult<GpList>();
        StringBuffer sb = new StringBuffer();
        sb.append("&page_size=").append(pageSize).append("&page_no=").append(pageNo);
        String url = makeUrl("gp_v3.do", sb.toString());
        try {
            HttpNetClient httpHelper = new HttpNetClient();
            byte[] bytes = httpHelper.get(url).asBytes();
            String data = new String(bytes, "UTF-8");

            JSONObject jsonObject = new JSONObject(data);
            apiResult.state = ApiResult.SUCCESS;
            apiResult.info = "请求数据成功";
            GpList gpList = new GpList();
            gpList.page_no = getJsonInt(jsonObject, "page_no");
            // This response uses "pages" and "records" where the ResultModel feeds use page_count
            // and records_count, so GpList has its own field names.
            gpList.pages = getJsonInt(jsonObject, "pages");
            gpList.page_size = getJsonInt(jsonObject, "page_size");
            gpList.records = getJsonInt(jsonObject, "records");

            JSONArray jsonArray = getJsonArray(jsonObject, "result");
            int size = jsonArray.length();
            GpList.Result []results = new GpList.Result[size];

            for(int i=0;i<size;i++){
                // GpList.Result is an inner class, so each entry is created through the gpList
                // instance.
                results[i] = gpList.new Result();
                JSONObject jo = getJsonObject(jsonArray, i);

                results[i].name = getJsonString(jo, "name");
                results[i].hots = getJsonString(jo, "hots");
                results[i].url = getJsonString(jo, "url");
            }
            gpList.results = results;

            apiResult.data = gpList;
        } catch (Exception e) {
            e.printStackTrace();
            apiResult.state = ApiResult.FAIL;
            apiResult.info = "联网失败";
            apiResult.data = null;
        }
        return apiResult;
    }

    /**
     *
     * "推荐"请求接口
     */
    public static ApiResult<TuiJianList> getTjList(int pageSize,int pageNo) {
        // The recommendation list is read from tj_v2_index.do; each entry carries a title, a
        // picture address, a link and an intro.
        ApiResult apiResult = new ApiResult();
        StringBuffer sb = new StringBuffer();
        sb.append("&page_size=").append(pageSize).append("&page_no=").append(pageNo);
        String url = makeUrl("tj_v2_index.do", sb.toString());
        try {
            HttpNetClient httpHelper = new HttpNetClient();
            byte[] bytes = httpHelper.get(url).asBytes();
            String data = new String(bytes, "UTF-8");

            JSONObject jsonObject = new JSONObject(data);
            apiResult.state = ApiResult.SUCCESS;
            apiResult.info = "请求数据成功";
            TuiJianList tuiJianList = new TuiJianList();

            tuiJianList.page_no = getJsonInt(jsonObject, "page_no");
            tuiJianList.page_count = getJsonInt(jsonObject, "page_count");
            tuiJianList.page_size = getJsonInt(jsonObject, "page_size");
            tuiJianList.records_count = getJsonInt(jsonObject, "records_count");

            JSONArray jsonArray = getJsonArray(jsonObject, "result");
            int size = jsonArray.length();

            // The results array is always allocated, with length 0 when "result" is missing, so
            // callers can loop over it without a null check.
            tuiJianList.results = new TuiJianList.Result[size];
            for (int i = 0; i < size; i++) {
                tuiJianList.results[i] = tuiJianList.new Result();
                JSONObject jo = getJsonObject(jsonArray, i);

                tuiJianList.results[i].title = getJsonString(jo, "title");
                tuiJianList.results[i].pic = getJsonString(jo, "pic");
                tuiJianList.results[i].url = getJsonString(jo, "url");
                tuiJianList.results[i].intro = getJsonString(jo, "intro");


            }

            apiResult.data = tuiJianList;
        } catch (Exception e) {
            e.printStackTrace();
            apiResult.state = ApiResult.FAIL;
            apiResult.info = "联网失败";
            apiResult.data = null;
        }
        return apiResult;
    }

    /**
     * 反馈
     */
    public static ApiResult getFk(String info,String content) {

        ApiResult apiResult = new ApiResult();
        // The feedback category travels URL-encoded in the query string, while the feedback text
        // is sent as a POST form field.
        String url = makeUrl("fk.do", "&info="+URLEncoder.encode(info));

        try {
            // 向服务器提交反馈内容
            PostParam[] params = {new PostParam("content", content)};
            HttpNetClient httpHelper = new HttpNetClient();

            byte[] bytes = httpHelper.post(url, params).asBytes();
            String data = new String(bytes, "UTF-8");

            JSONObject jsonObject = new JSONObject(data);
            // The numeric "state" from the server is compared with ApiResult.SUCCESS, and any
            // other value, including 0 from a missing key, is treated as FAIL.
            if (getJsonInt(jsonObject, "state") == ApiResult.SUCCESS){
                apiResult.state = ApiResult.SUCCESS;
            } else {
                apiResult.state = ApiResult.FAIL;
            }
            // On both branches the message shown to the user is the server's own "info" text, or
            // "" if that key is missing.
            apiResult.info = getJsonString(jsonObject, "info");
            apiResult.data = null;
        } catch (Exception e) {
            e.printStackTrace();
            apiResult.state = ApiResult.FAIL;
            apiResult.info ="联网失败";
            apiResult.data =null;
        }
        return apiResult;
    }

    // ----------------------------------搜索发现-----------------------------------
    /**
     * 搜索发现接口
     *
     */
    public static ApiResult<SearchResult> getSearch(String words,
                                                                   int page_size, int page_no, String type) {
        ApiResult<SearchResult> apiResult = new ApiResult<SearchResult>();

        StringBuffer sb = new StringBuffer();
        // words and type are appended as given, so for words "abc", page_size 10, page_no 1 and
        // type "0" the query gains "&m=search&words=abc&page_size=10&page_no=1&type=0".
        sb.append("&m=search").append("&words=").append(words).append("&page_size=").append(page_size).append("&page_no=").append(page_no).append("&type=").append(type);
        String url = makeUrl("news.do", sb.toString());
        try {
            HttpNetClient httpHelper = new HttpNetClient();

            byte[] bytes = httpHelper.get(url).asBytes();
            String data = new String(bytes, "UTF-8");

            JSONObject jsonObject = new JSONObject(data);

            // Only a missing or null "result" gives WARNING; an empty array still counts as a
            // successful search with no items.
            if (!jsonObject.isNull("result")) {
                apiResult.state = ApiResult.SUCCESS;
                apiResult.info = "搜索成功";
                SearchResult searchResult = new SearchResult();

                JSONArray jsonArray = getJsonArray(jsonObject, "result");

                int size = jsonArray.length();

                searchResult.result = new News[size];

                for (int i = 0; i < size; i++) {
                    JSONObject jo = getJsonObject(jsonArray, i);

                    News news = new News();

                    news.setTitle(getJsonString(jo, "title"));
                    news.setUrl(getJsonString(jo, "url"));
                    news.setPubTime(getJsonString(jo, "time"));
                    news.setFrom(getJsonString(jo, "site"));
                    searchResult.result[i] = news;
                }
                // The paging values are read after the items, from "page_size", "page_no" and
                // "records" at the top level.
                searchResult.setPageSize(getJsonInt(jsonObject, "page_size"));
                searchResult.setPageno(getJsonInt(jsonObject, "page_no"));
                searchResult.setRecords(getJsonInt(jsonObject, "records"));
                apiResult.data = searchResult;
            } else {
                apiResult.state = ApiResult.WARNING;
                apiResult.info = "搜索结果为空";
            }
        } catch (Exception e) {
            e.printStackTrace();
            apiResult.state = ApiResult.FAIL;
            apiResult.info ="联网失败";
            apiResult.data = null;
        }

        return apiResult;
    }

    public static ApiResult<SearchResult> getRcSearch(String url,int page_size,int page_no) {

        ApiResult<SearchResult> apiResult = new ApiResult<SearchResult>();

        // Runs a search from a server-supplied URL, adds the paging parameters and then the common
        // ones through dealUrl.
        String u = dealUrl(new StringBuffer(url).append("&page_size=").append(page_size).append("&page_no=").append(page_no));

        try {
            HttpNetClient httpHelper = new HttpNetClient();
            byte[] bytes = httpHelper.get(u).asBytes();
            String data = new String(bytes, "UTF-8");

            JSONObject jsonObject = new JSONObject(data);

                // There is no emptiness check here, so any parseable response is SUCCESS and a
                // missing "result" gives an empty result array.
                apiResult.state = ApiResult.SUCCESS;
                apiResult.info = "搜索成功";
                SearchResult searchResult = new SearchResult();

                JSONArray jsonArray = getJsonArray(jsonObject, "result");

                int size = jsonArray.length();

                searchResult.result = new News[size];

                for (int i = 0; i < size; i++) {
                    JSONObject jo = getJsonObject(jsonArray, i);

                    News news = new News();

                    news.setTitle(getJsonString(jo, "title"));
                    news.setUrl(getJsonString(jo, "url"));
                    news.setPubTime(getJsonString(jo, "time"));
                    news.setFrom(getJsonString(jo, "site"));
                    searchResult.result[i] = news;
                }
                searchResult.setPageSize(getJsonInt(jsonObject, "page_size"));
                searchResult.setPageno(getJsonInt(jsonObject, "page_no"));
                searchResult.setRecords(getJsonInt(jsonObject, "records"));
                apiResult.data = searchResult;
        } catch (Exception e) {
            e.printStackTrace();
            apiResult.state = ApiResult.FAIL;
            apiResult.info ="联网失败";
            apiResult.data = null;
        }

        return apiResult;
    }

    // ----------------------------------新闻内容-----------------------------------
    /**
     * 新闻内容
     */
    public static ApiResult<NewsContent> getNewsContent(String url) {
        ApiResult<NewsContent> apiResult = new ApiResult<NewsContent>();

        // The article URL comes from the server, so it only gets the common parameters appended,
        // with no host or action added.
        String u = dealUrl(url);

        try{
            HttpNetClient hc = new HttpNetClient();
            byte[] bytes =hc.get(u).asBytes();
            String data = new String(bytes,"UTF-8");

            // NewsContent keeps the undecorated URL, not u, so the stored value does not carry the
            // appended client parameters.
            NewsContent nc = new NewsContent(url);
            JSONObject jsonObject = new JSONObject(data);

            // The title, body, source link and intro sit inside a nested "news" object, while the
            // picture and comment links sit at the top level.
            JSONObject jo = getJsonObject(jsonObject, "news");
            // "pic_url" is a flat array of strings, copied one by one into imgUrl; a non-string
            // element becomes "".
            JSONArray ja = getJsonArray(jsonObject, "pic_url");
            nc.pic_type = getJsonString(jsonObject, "pic_type");
            nc.small_pic = getJsonString(jsonObject, "small_pic");
            nc.comments_url =getJsonString(jsonObject, "comments_url");
            nc.pub_comment_url= getJsonString(jsonObject, "pub_comment_url");

            nc.title = getJsonString(jo, "title");
            nc.content = getJsonString(jo, "content");
            nc.from_url = getJsonString(jo, "from_url");
            nc.intro =getJsonString(jo, "intro");

            int size =ja.length();
            nc.imgUrl =new String[size];

            for (int i=0;i<size;i++){
                nc.imgUrl[i] = getJsonString(ja,i);
            }
            apiResult.state =ApiResult.SUCCESS;
            apiResult.info="获取数据成功";
            apiResult.data =nc;
        }catch (Exception e){
            e.printStackTrace();
            apiResult.state =ApiResult.FAIL;
            apiResult.info ="联网失败";
            apiResult.data =null;
        }
        return apiResult;
    }

    /**新闻评论*/
    public static ApiResult<Comments> getComment(String url,int page_size,int page_no){
        ApiResult<Comments> apiResult = new ApiResult<Comments>();

        // The paging parameters are added to the server's comment URL before the common parameters
        // that dealUrl appends.
        StringBuffer sb = new StringBuffer(url);
        sb.append("&page_size=").append(page_size).append("&page_no=").append(page_no);
        String u = dealUrl(sb);

        try {
            HttpNetClient httpHelper = new HttpNetClient();
            byte[] bytes = httpHelper.get(u).asBytes();
            String data = new String(bytes, "UTF-8");

            JSONObject jsonObject = new JSONObject(data);
            // A missing or null "comments" key gives WARNING with no data; an empty array gives
            // SUCCESS with zero rows.
            if (!jsonObject.isNull("comments")) {
                apiResult.state = ApiResult.SUCCESS;
                apiResult.info = "获取评论列表成功";
                Comments comments = new Comments();
                comments.page_size = getJsonInt(jsonObject, "page_size");
                comments.page_no = getJsonInt(jsonObject, "page_no");
                comments.records_count = getJsonInt(jsonObject, "records_count");
                comments.comment_url = getJsonString(jsonObject,"comment_url");

                int size = getJsonArray(jsonObject, "comments").length();
                // Each comment is a row of four strings in a fixed order: [0] time, [1] mobile,
                // [2] content, [3] pic.
                comments.comments =new String[size][4];
                JSONArray jsonArray = getJsonArray(jsonObject, "comments");
                for (int i = 0; i < size; i++) {
                    JSONObject jo = getJsonObject(jsonArray, i);
                    comments.comments[i][0] = getJsonString(jo, "time");
                    comments.comments[i][1] = getJsonString(jo, "mobile");
                    comments.comments[i][2] = getJsonString(jo, "content");
                    // pic is read with its own try so that a missing or non-integer value becomes
                    // "-1" instead of the 0 that getJsonInt would return.
                    try {
                        comments.comments[i][3] = String.valueOf(jo.getInt("pic"));
                    }catch (Exception e){
                        comments.comments[i][3] = "-1";
                    }
                }
               apiResult.data = comments;
            } else {
                apiResult.state = ApiResult.WARNING;
                apiResult.info = "评论为空";
            }
        } catch (Exception e) {
            e.printStackTrace();
            apiResult.state = ApiResult.FAIL;
            apiResult.info ="联网失败";
            apiResult.data =null;
        }

        return apiResult;
    }

    public static ApiResult<?> getCommentPublish(String url,String content,int faceId){
        ApiResult apiResult = new ApiResult();

        // The publish URL comes from the server and is posted to once the common parameters have
        // been appended.
        String u = dealUrl(url);
        try{
            // The chosen face index is sent as the "pic" field, the same key that getComment reads
            // back into column 3.
            PostParam []params = new PostParam[]{new PostParam("content", content),new PostParam(("pic"),faceId)};
            HttpNetClient hc = new HttpNetClient();

            byte []bytes = hc.post(u,params).asBytes();
            String data = new String(bytes,"UTF-8");

            JSONObject jsonObject = new JSONObject(data);
            // state is read as a string and compared with string literals, and a missing key gives
            // "", which goes to the last branch.
            String state = getJsonString(jsonObject,"state");
            String info = getJsonString(jsonObject,"info");
            // "1" maps to SUCCESS, "-1" to WARNING and "0" to FAIL, and each of these passes on
            // the server's info message.
            if(state.equals("1")){
                apiResult.state = ApiResult.SUCCESS;
                apiResult.info =info;
            }else if(state.equals("-1")){
                apiResult.state = ApiResult.WARNING;
                apiResult.info =info;
            }else if(state.equals("0")){
                apiResult.state = ApiResult.FAIL;
                apiResult.info =info;
            }else{
                apiResult.state = ApiResult.FAIL;
                apiResult.info ="联网失败";
            }

        }catch (Exception e){
            e.printStackTrace();
            apiResult.state=ApiResult.FAIL;
            apiResult.info="联网失败";
            apiResult.data = null;
        }
        return apiResult;
    }

    // ----------------------------------天气预报-----------------------------------
    /**
     * 天气预报
     */
    public static ApiResult<Weather> getWeather(String city) {
        ApiResult<Weather> apiResult = new ApiResult<Weather>();
        // The city value goes into the query as given, after the common parameters.
        String url = makeUrl("weather.do", "&city="+city);
        try {
            HttpNetClient httpHelper = new HttpNetClient();
            byte[] bytes = httpHelper.get(url).asBytes();
            String data = new String(bytes, "UTF-8");

            JSONObject jsonObject = new JSONObject(data);
            Weather weather = new Weather();
            weather.city = getJsonString(jsonObject, "city");
            weather.pub_time = getJsonString(jsonObject, "pub_time");

            // Each element of "wea" describes one forecast entry; if the array is missing,
            // weather.weas is empty but the result is still SUCCESS.
            JSONArray jsonArray = getJsonArray(jsonObject, "wea");
            int size = jsonArray.length();
            Weather.Wea []weas= new Weather.Wea[size];
            for (int i=0;i<size;i++){
                JSONObject jo = getJsonObject(jsonArray,i);
                // Weather.Wea is an inner class, so each entry is built through the weather
                // instance.
                weas[i] =weather.new Wea();
                weas[i].wea =getJsonString(jo, "wea");
                weas[i].weaCode =getJsonString(jo,"wea_code");
                weas[i].date2=getJsonString(jo, "date2");
                weas[i].date =getJsonString(jo, "date");
                weas[i].di =getJsonString(jo, "di");
                weas[i].tem =getJsonString(jo, "tem");
                weas[i].uvi =getJsonString(jo, "uvi");
                weas[i].wind =getJsonString(jo, "wind");
                weas[i].week =getJsonString(jo, "week");
            }
            weather.weas =weas;

            apiResult.state = ApiResult.SUCCESS;
            apiResult.info = "获取天气预报成功";
            apiResult.data= weather;
        } catch (Exception e) {
            e.printStackTrace();
            apiResult.state = ApiResult.FAIL;
            apiResult.info ="联网失败";
            apiResult.data =null;
        }
        return apiResult;
    }

    // ----------------------------------版本检测-----------------------------------
    /**
     * 版本检测
     */
    public static ApiResult<Version> getVersion() {
        ApiResult apiResult = new ApiResult();
        // The version check sends the value t as the m parameter as well, on top of the common
        // parameters where t also appears.
        String url = makeUrl("version.do", "&m=" + t);

        try{
            HttpNetClient httpHelper = new HttpNetClient();
            byte[] bytes = httpHelper.get(url).asBytes();
            String data = new String(bytes,"UTF-8");
            // SUCCESS is set before the body is parsed, but a parse failure still ends in the
            // catch block, which resets state to FAIL.
            apiResult.state = ApiResult.SUCCESS;
            apiResult.info = "获取版本信息成功";
            JSONObject jsonObject = new JSONObject(data);
            Version ver = new Version();
            ver.setMoblieType(getJsonString(jsonObject, "mobile_type"));
            ver.setVersion(getJsonString(jsonObject, "version"));
            ver.setDes(getJsonString(jsonObject, "desc"));
            ver.setUrl(getJsonString(jsonObject, "url"));
            ver.setPubTime(getJsonString(jsonObject, "pub_time"));
            apiResult.data = ver;
        } catch (Exception e) {
            e.printStackTrace();
            apiResult.state = ApiResult.FAIL;
            apiResult.info = "联网失败";
            apiResult.data = null;
        }
        return apiResult;
    }

    // ----------------------------------历史今天-----------------------------------

    public static ApiResult<ResultModel> getSyToday(int pageSize,int pageNo){
        ApiResult<ResultModel> apiResult =new ApiResult<ResultModel>();
        StringBuffer sb = new StringBuffer();
        // The list is asked for with m=list and paging on today_v3.do; every parseable response is
        // SUCCESS.
        sb.append("&m=list").append("&page_size=").append(pageSize).append("&page_no=").append(pageNo);
        String url = makeUrl("today_v3.do",sb.toString());

        try {
            HttpNetClient httpHelper = new HttpNetClient();
            byte[] bytes = httpHelper.get(url).asBytes();
            String data = new String(bytes, "UTF-8");

            JSONObject jsonObject = new JSONObject(data);
                apiResult.state = ApiResult.SUCCESS;
                apiResult.info = "请求数据成功";

                ResultModel rm = new ResultModel();
                rm.page_no = getJsonInt(jsonObject, "page_no");
                rm.page_count = getJsonInt(jsonObject, "page_count");
                rm.page_size = getJsonInt(jsonObject, "page_size");
                rm.records_count = getJsonInt(jsonObject, "records_count");

                JSONArray jsonArray = getJsonArray(jsonObject, "result");
                int size = jsonArray.length();
                rm.news = new News[size];
                for (int i = 0; i < size; i++) {
                    rm.news[i] = new News();
                    JSONObject jo = getJsonObject(jsonArray, i);

                    rm.news[i].setTitle(getJsonString(jo, "title"));
                    // The entry's "score" is stored through setLevel and its "source" through
                    // setFrom, reusing the News fields.
                    rm.news[i].setLevel(getJsonString(jo,"score"));
                    rm.news[i].setFrom(getJsonString(jo,"source"));
                    rm.news[i].setUrl(getJsonString(jo,"url"));
                }
                apiResult.data = rm;
        } catch (Exception e) {
            e.printStackTrace();
            apiResult.state = ApiResult.FAIL;
            apiResult.info = "联网失败";
            apiResult.data = null;
        }
        return apiResult;
    }

    /**历史今天内容接口*/
    public static ApiResult<TodayContent> getTodayContent(String url) {
        ApiResult<TodayContent> apiResult = new ApiResult<TodayContent>();
        // The content URL comes from the list entries of the server, so only the common parameters
        // are added.
        String u = dealUrl(url);
        try {
            HttpNetClient httpHelper = new HttpNetClient();
            byte[] bytes = httpHelper.get(u).asBytes();
            String data = new String(bytes, "UTF-8");
            JSONObject jsonObject = new JSONObject(data);
                apiResult.state = ApiResult.SUCCESS;
                apiResult.info ="请求数据成功";
            // TodayContent keeps the undecorated URL, and its grade_url is the kind of value that
            // getGrade accepts.
            TodayContent tc = new TodayContent(url);
                tc.title = getJsonString(jsonObject, "title");
                tc.content = getJsonString(jsonObject, "content");
                tc.score = getJsonString(jsonObject, "score");
                tc.source = getJsonString(jsonObject, "source");
                tc.grade_url = getJsonString(jsonObject, "grade_url");
                apiResult.data = tc;
        } catch (Exception e) {
            e.printStackTrace();
            apiResult.state = ApiResult.FAIL;
            apiResult.info = "联网失败";
            apiResult.data = null;
        }
        return apiResult;
    }

    public static ApiResult getGrade(String url,int score){
        ApiResult apiResult = new ApiResult();
        // For score 4 this appends "&score=4" to the server's grade URL before the common
        // parameters.
        StringBuffer sb = new StringBuffer(url);
        sb.append("&score=").append(score);
        String u = dealUrl(sb);

        try {
            HttpNetClient httpHelper = new HttpNetClient();
            byte[] bytes = httpHelper.get(u).asBytes();
            String data = new String(bytes, "UTF-8");
            JSONObject jsonObject = new JSONObject(data);
                // Any parseable reply counts as SUCCESS, and the server's "info" text becomes the
                // message.
                apiResult.state = ApiResult.SUCCESS;
                apiResult.info =getJsonString(jsonObject, "info");
        } catch (Exception e) {
            e.printStackTrace();
            apiResult.state = ApiResult.FAIL;
            apiResult.info = "联网失败";
            apiResult.data = null;
        }
        return apiResult;
    }

    // ----------------------------------本地新闻-----------------------------------
    /**
     * 本地新闻3
     */
    public static ApiResult<ResultModel> getCityNews3(String code,int page_no, int page_size) {
        ApiResult<ResultModel> apiResult = new ApiResult<ResultModel>();
        // For code "110000", page 1 and size 20 the query gains
        // "&m=news&area=110000&page_no=1&page_size=20".
        String url = makeUrl("citynews_v3.do",
                "&m=news&area="+ code +"&page_no="+page_no+"&page_size="+page_size);
        try {
            HttpNetClient httpHelper = new HttpNetClient();
            byte[] bytes = httpHelper.get(url).asBytes();
            String data = new String(bytes, "UTF-8");

            JSONObject jsonObject = new JSONObject(data);
            ResultModel rm = new ResultModel();
            // The page count is fixed at 300 instead of being read from the response, so paging
            // stops only at that limit or at an empty page.
            rm.page_count = 300;
            rm.page_no = getJsonInt(jsonObject, "page_no");
            rm.page_size = getJsonInt(jsonObject, "page_size");
            // The total is read from "records", not from records_count as in the sy_v2.do feeds.
            rm.records_count = getJsonInt(jsonObject, "records");
            JSONArray jsonArray = getJsonArray(jsonObject, "result");
            int size = jsonArray.length();
            rm.news = new News[size];
            for (int i = 0; i < size; i++) {
                JSONObject jo = getJsonObject(jsonArray, i);
                rm.news[i] = new News();
                rm.news[i].setFrom(getJsonString(jo, "site"));
                rm.news[i].setPubTime(getJsonString(jo, "time"));
                rm.news[i].setTitle(getJsonString(jo, "title"));
                rm.news[i].setUrl(getJsonString(jo, "url"));
            }
            apiResult.data = rm;
            apiResult.state = ApiResult.SUCCESS;
        } catch (Exception e) {
            e.printStackTrace();
            apiResult.state = ApiResult.FAIL;
            apiResult.info ="联网失败";
            apiResult.data =null;
        }
        return apiResult;
    }

    public static ApiResult<HotOverlay.HotGeoPoint[]> getCityHot(String city){
        ApiResult<HotOverlay.HotGeoPoint[]> apiResult = new ApiResult<HotOverlay.HotGeoPoint[]>();
        // flag=0 asks for heat points by area code; getCityHotLatLng uses flag=1 with a box of
        // coordinates.
        String url = makeUrl("citynews_v3.do",
                "&m=hot&flag=0&area="+city);
        try {
            HttpNetClient httpHelper = new HttpNetClient();
            byte[] bytes = httpHelper.get(url).asBytes();
            String data = new String(bytes, "UTF-8");

            // This response is a top-level JSON array, so a reply that is an object makes the
            // constructor throw, and the result becomes FAIL.
            JSONArray jsonArray = new JSONArray(data);
            int size = jsonArray.length();
            HotOverlay.HotGeoPoint[] hotGeoPoints = new HotOverlay.HotGeoPoint[size];
            for (int i = 0; i < size; i++) {
                JSONObject jo = getJsonObject(jsonArray, i);
                // The arguments follow the order of the HotGeoPoint constructor: name, "alilas",
                // code, parent_code, then b and l as doubles and hot as an int, each given its
                // default if missing.
                hotGeoPoints[i] = new HotOverlay.HotGeoPoint(
                        getJsonString(jo, "name"), getJsonString(jo, "alilas"),
                        getJsonString(jo, "code"), getJsonString(jo, "parent_code"),
                        getJsonDouble(jo, "b"), getJsonDouble(jo, "l"), getJsonInt(jo, "hot"));
            }
            apiResult.data=hotGeoPoints;
            apiResult.state = ApiResult.SUCCESS;
        }catch (Exception e) {
            e.printStackTrace();
            apiResult.state = ApiResult.FAIL;
            apiResult.info ="联网失败";
            apiResult.data =null;
        }
        return apiResult;
    }

    public static ApiResult<HotOverlay.HotGeoPoint[]> getCityHotLatLng(int lat0, int lng0,
            int lat1, int lng1) {
        ApiResult<HotOverlay.HotGeoPoint[]> apiResult = new ApiResult<HotOverlay.HotGeoPoint[]>();
        StringBuffer sb = new StringBuffer();
        // The two corners go out as a literal like "[{l:116,b:39},{l:117,b:40}]" for lng0 = 116,
        // lat0 = 39, lng1 = 117 and lat1 = 40, so l carries longitude and b latitude.
        sb.append("&m=hot&flag=1&area=").append("[{l:").append(lng0).append(",b:").append(lat0).append("},{l:").append(lng1).append(",b:").append(lat1).append("}]");
        String url = makeUrl("citynews_v3.do", sb.toString());
        try{
            HttpNetClient httpHelper = new HttpNetClient();
            byte[] bytes = httpHelper.get(url).asBytes();
            String data = new String(bytes, "UTF-8");

            JSONArray jsonArray = new JSONArray(data);
            int size = jsonArray.length();
            HotOverlay.HotGeoPoint[] hotGeoPoints = new HotOverlay.HotGeoPoint[size];
            for (int i = 0; i < size; i++) {
                JSONObject jo = getJsonObject(jsonArray, i);
                hotGeoPoints[i] = new HotOverlay.HotGeoPoint(
                        getJsonString(jo, "name"), getJsonString(jo, "alilas"),
                        getJsonString(jo, "code"), getJsonString(jo, "parent_code"),
                        getJsonDouble(jo, "b"), getJsonDouble(jo, "l"), getJsonInt(jo, "hot"));
            }

            apiResult.data = hotGeoPoints;
            apiResult.state = ApiResult.SUCCESS;
        }catch (Exception e) {
            e.printStackTrace();
            apiResult.state = ApiResult.FAIL;
            apiResult.info ="联网失败";
            apiResult.data =null;
        }
        return apiResult;
    }
    //----------------------------------待处理消息-----------------------------------

    public static ApiResult<WaitMsg> getWaitMsg(int max_id,int page_size){
        ApiResult<WaitMsg> apiResult = new ApiResult<WaitMsg>();

        // max_id is sent as the "id" parameter, and the server returns its own max_id, which is
        // stored on WaitMsg.
        String url = makeUrl("wait_mes.do","&id="+max_id+"&page_size="+page_size);
        try{
            HttpNetClient httpClient = new HttpNetClient();
            byte []bytes= httpClient.get(url).asBytes();
            String data = new String(bytes,"UTF-8");
            JSONObject jsonObject = new JSONObject(data);
            WaitMsg waitMsg =new WaitMsg();
            waitMsg.setMaxId(getJsonInt(jsonObject, "max_id"));
            waitMsg.setPageNo(getJsonInt(jsonObject, "page_no"));
            waitMsg.setPages(getJsonInt(jsonObject, "pages"));
            waitMsg.setPageSize(getJsonInt(jsonObject, "page_size"));
            waitMsg.setRecords(getJsonInt(jsonObject,"records"));
            JSONArray jsonArray = getJsonArray(jsonObject,"result");
            int size=jsonArray.length();
            WaitMsg.Result results[] = new WaitMsg.Result[size];
            for(int i=0;i<size;i++){
                JSONObject jObject = getJsonObject(jsonArray,i);
                results[i] = waitMsg.new Result();
                String content=getJsonString(jObject,"content");
                // Carriage returns are removed from each message body, so CRLF line breaks become
                // plain LF.
                results[i].setContent(content.replace("\r",""));
                results[i].setId(getJsonInt(jObject,"id"));
                results[i].setTitle(getJsonString(jObject,"title"));
                results[i].setPic(getJsonString(jObject,"pic"));
            }

            waitMsg.setResults(results);
            apiResult.data = waitMsg;
            apiResult.state =ApiResult.SUCCESS;

        }catch (Exception e){
            e.printStackTrace();
            apiResult.state =ApiResult.FAIL;
            apiResult.info ="联网失败";
            apiResult.data =null;
        }

        return apiResult;
    }

    //    --------------------------------------------------------
    public static ApiResult<Region[]> getRegion(){
        ApiResult<Region[]> apiResult = new ApiResult<Region[]>();
        // With no extra parameters the URL ends at the "&ys" that makeUrl writes.
        String url = makeUrl("region.do",null);

        try{
            HttpNetClient httpClient = new HttpNetClient();
            byte[] bytes = httpClient.get(url).asBytes();
            String data = new String(bytes,"UTF-8");

            JSONObject jsonObject = new JSONObject(data);
            JSONArray jsonArray = getJsonArray(jsonObject,"area");
            // Turning the "area" array into Region objects is left to CityHelper; a missing array
            // reaches it as an empty JSONArray.
            Region[] regions=CityHelper.getRegions(jsonArray);
            apiResult.state = ApiResult.SUCCESS;
            apiResult.info = "获取城市列表成功";
            apiResult.data = regions;
        }catch (Exception e){
            e.printStackTrace();
            apiResult.state =ApiResult.FAIL;
            apiResult.info="联网失败";
            apiResult.data =null;
        }
        return apiResult;
    }

//    ---------------------------------方法-----------------------------------------

    private static String makeUrl(String action, String parameters) {
        // Builds host + "/" + action + "?uidi=...&mobile=...&f=...&t=...&v=...&ys", with uidi and
        // mobile taken from Jike and f, t and VERSION from JikeConstant, then appends parameters
        // unchanged.
        StringBuffer sb = new StringBuffer();

        sb.append(host).append('/').append(action)
                .append("?uidi=").append(Jike.uidi).append("&mobile=").
                append(Jike.mobile_num).append("&f=").append(f).append("&t=").append(t).append("&v=").append(VERSION).
                append("&ys");

        // parameters must begin with "&" because they are joined straight after "&ys"; null adds
        // nothing.
        if (parameters != null) {
            sb.append(parameters);
        }
        return sb.toString();
    }

    /**
     * Appends the same common parameters as makeUrl to a server-supplied URL, which therefore must
     * already contain a "?" query.
     */
    private static String dealUrl(String url){
        StringBuffer sb = new StringBuffer(url);
        sb.append("&f=").append(f).append("&t=").append(t).append("&v=").append(VERSION)
                .append("&uidi=").append(Jike.uidi).append("&mobile=").append(Jike.mobile_num)
                .append("&ys");
        return sb.toString();
    }

    /**
     * This overload appends to the caller's buffer itself, so that buffer also holds the decorated
     * URL afterwards.
     */
    private static String dealUrl(StringBuffer url){
        url.append("&f=").append(f).append("&t=").append(t).append("&v=").append(VERSION)
                .append("&uidi=").append(Jike.uidi).append("&mobile=").append(Jike.mobile_num)
                .append("&ys");
        return url.toString();
    }

    /**
     * Gives 0 when the key is missing, null or not numeric, so a caller cannot tell 0 apart from
     * an absent value.
     */
    private static int getJsonInt(JSONObject jo,String key){
        int i=0;
        try {
            i=jo.getInt(key);
        }catch (Exception e){
        }
        return i;
    }
    /**
     * Gives 0.0 for any missing or unreadable value, which for the b and l coordinates is
     * indistinguishable from a real zero.
     */
    private static double getJsonDouble(JSONObject jo, String key) {
        double d = 0;
        try {
            d = jo.getDouble(key);
        } catch (Exception e) {
        }
        return d;
    }
    /**
     * Gives "" when the key is missing or cannot be read as a string, so callers can call string
     * methods such as replace without a null check.
     */
    private static String getJsonString(JSONObject jo,String key){
        String s ="";
        try {
            s=jo.getString(key);
        }catch (Exception e){
        }
        return s;
    }
    /**
     * Gives "" for an index out of range or an unreadable element.
     */
    private static String getJsonString(JSONArray ja,int index){
        String s="";
        try{
            s=ja.getString(index);
        }catch (Exception e){
        }
        return s;
    }
    /**
     * Gives a new empty array on any failure, which is why every loop above can read length()
     * without a null check.
     */
    private static JSONArray getJsonArray(JSONObject jo,String key){
        JSONArray jsonArray;
        try {
            jsonArray=jo.getJSONArray(key);
        }catch (Exception e){
            jsonArray=new JSONArray();
        }
        return jsonArray;
    }
    /**
     * Gives a new empty object when the index is out of range or the element is not an object, so
     * the field reads that follow all fall back to their defaults.
     */
    private static JSONObject getJsonObject(JSONArray ja,int index){
        JSONObject jsonObject;
        try {
            jsonObject=ja.getJSONObject(index);
        }catch (Exception e){
            jsonObject=new JSONObject();
        }
        return jsonObject;
    }
    /**
     * Gives a new empty object when the key is missing or is not an object, so a response without
     * "news" still leaves getNewsContent with empty strings.
     */
    private static JSONObject getJsonObject(JSONObject jsonObject,String key){
        JSONObject j;
        try{
            j=jsonObject.getJSONObject(key);
        }catch (Exception e){
            j=new JSONObject();
        }
        return j;
    }




//    ---------------------------------方法end----------------------------------------
    public static void logToFile(String log) {
    }
}
