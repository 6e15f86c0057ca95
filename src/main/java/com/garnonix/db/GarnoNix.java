/*
 * Translates text through the web translate endpoint and returns the parser's result map. A
 * process-wide singleton must be set up once with init, which builds the HTTP client, loads the
 * default languages and settles which base host to use. Each translation then decodes HTML
 * entities, runs the asset script js/google_tran.js to get a token, and checks the target language
 * against an asset list. It then fetches the "single" interface and hands the raw answer to
 * GoogleTranTextParser. The country flags are atomics shared by getBaseHost and changeIsCN, and
 * release clears the shared state together with the singleton.
 */
package com.garnonix.db;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garnonix.R;
import com.garnonix.db.cls.TranslationDBMgr;
import com.garnonix.db.interfaces.Translationer;
import com.garnonix.db.parsers.GoogleTranTextParser;
import com.garnonix.db.utils.MHttpDns;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import androidx.collection.ArrayMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

public class GarnoNix implements Translationer {
    /**
     * Filled in order with the source language, the target language and the URL-encoded text, so
     * "auto", "en" and "a b" give "client=gtx&sl=auto&tl=en&dt=t&q=a+b".
     */
    public static final String AUTO2EN_PARAMS_FMT="client=gtx&sl=%s&tl=%s&dt=t&q=%s";
    private final static String TAG="GarnoNix",BASE_HOST_CN="https://translate.google.com",BASE_HOST="https://translate.google.com",SINGLE_INTERFACE="/translate_a/single?";
    /**
     * Volatile so the double-checked locking in Ins publishes a fully built instance; release sets
     * it back to null.
     */
    private static volatile GarnoNix ins;
    private Context mContext;
    private String defSrcLang,defDstLang;
    private OkHttpClient httpClient;
    private AtomicInteger cookieCount=new AtomicInteger(0);
    /**
     * isCN picks the base host, specifyIsCN set to true makes getBaseHost skip the country lookup,
     * and inited turns a second init into a no-op.
     */
    private AtomicBoolean isCN=new AtomicBoolean(true),specifyIsCN=new AtomicBoolean(false),isCNChecked=new AtomicBoolean(false),inited=new AtomicBoolean(false);

    private GarnoNix(){}
    /**
     * The unlocked read avoids taking the class lock once the instance exists, and the second read
     * under the lock stops two threads from each creating one.
     */
    public static GarnoNix Ins(){
        if(ins==null){
            synchronized(GarnoNix.class){
                if(ins==null){
                    ins=new GarnoNix();
                }
            }
        }
        return ins;
    }

    /**
     * Returns the code unchanged only when it appears as a "code" entry of the asset list. An
     * empty code, or an unknown one such as "xx", falls back to the default target language, and
     * without a context the result is an empty string.
     */
    private String checkCountryCode(String code){
        if(mContext==null){
            return "";
        }

        if(TextUtils.isEmpty(code)){
            return defDstLang;
        }

        // The list is read from assets and parsed again on each call, and is expected to be a JSON
        // array of objects that each carry a string "code".
        JsonArray json= JsonParser.parseString(getFileContentForAssets(mContext,
                "translation/country_code.json").trim()).getAsJsonArray();
        boolean exist=false;
        int num=json.size();
        for(int i=0;i<num;++i){
            if(code.equals(json.get(i).getAsJsonObject().get("code").getAsString())){
                exist=true;
                break;
            }
        }
        if(!exist){
            code=defDstLang;
        }

        return code;
    }

    /**
     * Copies every header into the builder; a null or empty map yields a request for the URL with
     * no extra headers.
     */
    private Request genCommonRequest(String url,ArrayMap<String,String> headers){
        Request.Builder builder=new Request.Builder();
        if((headers==null?0:headers.size())>0){
            for(String head:headers.keySet()){
                builder.addHeader(head,headers.getOrDefault(head,null));
            }
        }
        builder.url(url);
        return builder.build();
    }
    /**
     * Tries the V8 runtime first and falls back to Rhino only when V8 threw or produced an empty
     * string. Failures are only printed, and the result is never null: "" means neither engine
     * gave a token.
     */
    private String genTkk(String srcText){
        String tkk=null;
        try{
            tkk=getTkkForV8(srcText);
        }catch (Exception e){
            e.printStackTrace();
        }

        if(TextUtils.isEmpty(tkk)){
            try{
                tkk=getTkkForRhino(srcText);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return TextUtils.isEmpty(tkk)?"":tkk;
    }

    /**
     * Reads an asset fully and decodes it with the platform default charset; an empty name or any
     * read error gives null.
     */
    private String getFileContentForAssets(Context c,String file){
        if(TextUtils.isEmpty(file)){
            return null;
        }

        String res=null;
        InputStream is=null;
        try{
            is=c.getAssets().open(file);
            byte[]buffer=new byte[1024];
            int count=-1;
            // The chunks are joined as bytes and decoded once, so no character is cut at a chunk
            // edge and nothing is added between chunks.
            ByteArrayOutputStream out=new ByteArrayOutputStream();
            while((count=is.read(buffer))>0){
                out.write(buffer,0,count);
            }
            res=out.toString();
        }catch (Exception e){
            e.printStackTrace();
            String.format("%s %s err",("getFileContentForAssets"),file);
        }finally{
            // When open threw, is is still null, and the exception from close is swallowed by the
            // empty catch.
            try{
                is.close();
            }catch (Exception e){}
        }

        return res;
    }
    /**
     * Returns the body text, or "" when no attempt produced one. With retry false exactly one
     * request is made; network errors are printed and treated like an empty answer.
     */
    private String getStrFromSer(String url,ArrayMap<String,String> headers,boolean retry){
        String res="";
        ResponseBody body=null;
        try{
            int count=0;
            String str="";
            // an empty answer is requested again, at most three more times
            while(true){
                try{
                    // The body is closed in finally after string() has read it, so each attempt
                    // releases its response before the next.
                    body=httpClient.newCall(genCommonRequest(url,headers)).execute().body();
                    str=body.string();
                }catch(Exception e){
                    e.printStackTrace();
                }finally{
                    if(body!=null){
                        body.close();
                    }
                }
                if(!TextUtils.isEmpty(str)||!retry){
                    return str;
                }
                // count is compared before it is incremented, so the loop goes on at counts 0, 1
                // and 2 and returns at 3: four requests in all when every answer is empty.
                if(count++>=3){
                    return str;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return res;
    }
    /**
     * Evaluates the same script in a fresh scope and calls its global function token with the
     * text; if the script is empty or token is not a function, the result stays "".
     */
    private String getTkkForRhino(String txt){
        String res="";

        org.mozilla.javascript.Context jsCtx=org.mozilla.javascript.Context.enter();
        // The context is exited in finally, also when the script or the token function throws.
        try{
            // Level -1 makes Rhino interpret the script instead of compiling it to JVM bytecode,
            // which the Android runtime cannot load.
            jsCtx.setOptimizationLevel(-1);
            ScriptableObject scope=jsCtx.initStandardObjects();
            String js=getFileContentForAssets(mContext,"js/google_tran.js");
            if(!TextUtils.isEmpty(js)){
                jsCtx.evaluateString(scope,js,null,1,null);

                Object tokenObj=scope.get("token",scope);
                if(tokenObj instanceof Function){
                    final Function token=(Function)tokenObj;
                    // The cast expects token to return a JavaScript string; any other type throws
                    // ClassCastException, which genTkk catches.
                    res=(String)token.call(jsCtx,scope,scope,new Object[]{txt});
                }
            }
        }finally{
            org.mozilla.javascript.Context.exit();
        }

        return res;
    }
    /**
     * Runs the same token lookup on a new V8 runtime per call, re-reading the script from assets
     * each time; an empty script leaves the result "".
     */
    private String getTkkForV8(String txt){
        String res="";
        String js=getFileContentForAssets(mContext,"js/google_tran.js");
        if(!TextUtils.isEmpty(js)){
            // The runtime and array hold native memory and must be closed once the token is read,
            // also when the script or the token function throws.
            V8 jsCtx=V8.createV8Runtime();
            V8Array params=null;
            try{
                jsCtx.executeScript(js);
                params=new V8Array(jsCtx).push(txt);
                if(!params.isReleased()){
                    res=jsCtx.executeStringFunction("token",params);
                }
            }finally{
                if(params!=null){
                    params.close();
                }
                jsCtx.close();
            }
        }

        return res;
    }


    /**
     * Ignored before init has set a context. Otherwise it stores the current flag and whether it
     * counts as specified; a true second flag stops later country lookups in getBaseHost.
     */
    public synchronized void changeIsCN(boolean curIsCN,boolean setIsCN){
        if(mContext==null){
            return;
        }

        isCN.set(curIsCN);
        specifyIsCN.set(setIsCN);
    }
    /**
     * Builds browser-like request headers for the given host, which must contain "://" for the
     * authority to come out right.
     */
    public ArrayMap<String,String> genReqHeader(String host){
        final ArrayMap<String,String> map=new ArrayMap<>();
        final Calendar calendar =Calendar.getInstance();
        final Integer year=calendar.get(Calendar.YEAR);
        final String authority = host.substring(host.indexOf("://")+"://".length());
        map.put("authority", authority);
        map.put("pragma", "no-cache");
        map.put("cache-control", "no-cache");
        map.put("dnt", "1");
        map.put("upgrade-insecure-requests", "1");
        map.put("user-agent",
                "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_4) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/81.0.4044.138 Safari/537.36"
        );
        map.put("accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.9");
        map.put("sec-fetch-site", "none");
        map.put("sec-fetch-mode", "navigate");
        map.put("sec-fetch-user", "?1");
        map.put("sec-fetch-dest", "document");
        map.put("accept-language","zh-CN,zh;q=0.9");

        return map;
    }
    /**
     * Returns the host to translate against, first looking up the device's country over the
     * network when the country was neither checked nor specified.
     */
    public String getBaseHost(){
        if(mContext==null){
            return BASE_HOST_CN;
        }
        if(!isCNChecked.get()&&!specifyIsCN.get()){
            try{
                final ArrayMap<String,String> headers=new ArrayMap<>();
                headers.put("Accept","text/html,application/xhtml+xml,application/xml;q=0.9,image/avif,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.9");
                headers.put("Accept-Encoding","gzip, deflate");
                headers.put("Accept-Language","zh-CN,zh;q=0.9");
                headers.put("Cache-Control","no-cache");
                headers.put("Connection","keep-alive");
                headers.put("DNT","1");
                headers.put("Host","ip-api.com");
                headers.put("Pragma","no-cache");

                headers.put("User-Agent","Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/96.0.4664.55 Safari/537.36");

                // A blocking request on the caller's thread, with retries; an empty or non-JSON
                // answer throws in the parse below and lands in the catch.
                final String json=getStrFromSer("http://ip-api.com/json/",headers,true);
                final JsonObject obj= JsonParser.parseString(json).getAsJsonObject();
                // A "CN" answer, in any case and trimmed, marks the flags as specified so later
                // calls skip the lookup. Any other country leaves the flags as they were, so the
                // next call looks up again.
                if(obj.get("countryCode").getAsString().trim().equalsIgnoreCase("CN")){
                    changeIsCN(true,true);
                }
            }catch(Exception e){
                e.printStackTrace();
                e.getMessage();
                // On failure both flags become false, which selects BASE_HOST and keeps the lookup
                // active for later calls.
                changeIsCN(false,false);
            }
        }
        return isCN.get()?BASE_HOST_CN:BASE_HOST;
    }
    /**
     * Synchronized and guarded by inited, so only the first call configures the instance; later
     * calls return at once, even with other arguments.
     */
    public synchronized void init(Context c,boolean autoCheckCN,boolean isCN){
        if(inited.get()){
            return;
        }

        // Keeps the application context so the singleton holds no activity.
        mContext=c.getApplicationContext();

        Resources res=c.getResources();
        defSrcLang=res.getString(R.string.google_translation_def_src_lang);
        defDstLang=res.getString(R.string.google_translation_def_dst_lang);
        // timeouts in seconds
        OkHttpClient.Builder builder=new OkHttpClient.Builder();
        builder.connectTimeout(30L,TimeUnit.SECONDS);
        builder.writeTimeout(30L,TimeUnit.SECONDS);
        builder.readTimeout(30L,TimeUnit.SECONDS);
        builder.dns(new MHttpDns(mContext));
        // OkHttp does not retry failed connections here; getStrFromSer does its own retries for
        // empty answers.
        builder.retryOnConnectionFailure(false);
        httpClient=builder.build();
        // autoCheckCN is stored as the current isCN flag and isCN as specifyIsCN, so passing true
        // as the last argument skips the country lookup below.
        changeIsCN(autoCheckCN,isCN);
        TranslationDBMgr.Ins().init(c);
        // Runs the country lookup now, so init may block on the network; inited is set only after
        // it returns.
        getBaseHost();
        inited.set(true);
    }
    /**
     * Drops the context, client and singleton reference and releases the database manager, so the
     * next Ins builds a new instance that needs init again. Before init, or on a second call, it
     * does nothing.
     */
    @Override
    public void release(){
        if(mContext==null){
            return;
        }

        mContext=null;
        httpClient=null;
        TranslationDBMgr.Ins().release();
        ins=null;
    }


    /**
     * Returns null for empty text or an uninitialised instance, and an empty map when no token can
     * be produced or no translation is parsed; otherwise it returns the parser's map.
     */
    @Override
    public Map<String, String> translation(String srcText,String srcLang,String dstLang,String toastMsg){
        String.format(("translation srcLang=%s dstLang=%s"),
                srcLang,dstLang);
        if(TextUtils.isEmpty(srcText)||mContext==null){
            return null;
        }

        // Turns the common HTML entities back into characters before the text is encoded into the
        // query; "&amp;" goes last, so an escaped entity such as "&amp;lt;" is decoded once.
        srcText=srcText.replaceAll("&quot;","\"").trim()
                .replaceAll("&lt;","<").trim()
                .replaceAll("&gt;",">").trim()
                .replaceAll("&nbsp;"," ").trim()
                .replaceAll("&iexcl;","?").trim()
                .replaceAll("&amp;","&").trim();
        final String tkk=genTkk(srcText);
        if(TextUtils.isEmpty(tkk)){
            return new ArrayMap<>();
        }

        Map<String,String> dstTexts=null;

        final GoogleTranTextParser parser=new GoogleTranTextParser();
        // An unknown or empty target becomes defDstLang before it is used in the query and passed
        // to the parser.
        dstLang=checkCountryCode(dstLang);
        // An empty source language is sent as "auto", while the parser below receives defSrcLang
        // for it instead.
        final String from=TextUtils.isEmpty(srcLang)?"auto":srcLang,to=dstLang;
        final String baseHost=getBaseHost();
        final ArrayMap<String,String> header = genReqHeader(baseHost);
        String.format(("srcText=%s\nsl=%s\ntl=%s\nhl=%s"),srcText,from,to,(TextUtils.isEmpty(srcLang)?defSrcLang:srcLang));
        String params="";
        try{
            // Every Java platform must support UTF-8, so the encoding exception cannot occur here.
            params=String.format(AUTO2EN_PARAMS_FMT,
                    from,to,
                    URLEncoder.encode(srcText,"UTF-8")
            );
        }catch(UnsupportedEncodingException e){
        }

        try{
            // The URL is the base host, the "/translate_a/single?" path and the parameters joined
            // together, fetched with retry.
            final String res=getStrFromSer(String.format("%s%s%s",
                    baseHost,SINGLE_INTERFACE,params),header,true);
            parser.parse(mContext,srcText,(TextUtils.isEmpty(srcLang)?defSrcLang:srcLang),res,dstLang,toastMsg);
            // The parser's map is used only when it holds at least one translation; a parse
            // exception is printed and also leads to the empty map below.
            if(parser.getTranTextNum()>0){
                dstTexts=parser.getTranTextMap();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        if(dstTexts==null){
            dstTexts=new ArrayMap<>();
        }

        return dstTexts;
    }

    /**
     * inited is assigned once at construction, so this reports whether init has finished.
     */
    public boolean isInited(){
        return inited!=null?inited.get():false;
    }
}
