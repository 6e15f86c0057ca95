/*
 * Shows voice search results as a grid page and lets the user page through, pick and open titles
 * with a remote. onCreate derives the grid width and the paging thresholds from the per-page item
 * count. onCreateView builds the grid once and passes the parser to handleVoiceDatas, which
 * computes the page count and asks VodTaskManager to load a page. Loaded pages come back as
 * messages on ResultHandler, which replaces the adapter's rows and restores focus, while
 * ItemListener turns clicks and D-pad keys into new title or page requests on the same handler.
 * Both nested classes hold the page through a field that onDestroy nulls, so late callbacks stop
 * early.
 */
package com.zalnevan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallarex.VODMovie;
import com.dream.hqyc.ai.R;
import com.rendara.listeners.OnAdapterItemListener;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.zalvetor.DetailActivity;
import com.zalvetor.MainActivity;
import com.umeng.analytics.MobclickAgent;
import com.melmeria.datas.MeanParser;
import com.melmeria.db.datas.TitleData;

import java.util.ArrayList;
import java.util.concurrent.Future;

import adapters.DelayedFocusTask;
import adapters.TitleRowAdapter;

import app.ui.RecommendItemDecoration;

import app.search.SpeechManager;

import app.vod.ads.VodTaskManager;

import utils.AppMain;
import utils.MSG;

import base.BaseFragment;

public class VoiceShowPage extends BaseFragment{
    public static final int NO_CODE=0;
    public MeanParser meanParser;
    public TitleData titleData;

    public FragmentActivity activity;
    public View rootView;
    public RecyclerView recyclerView;
    public TitleRowAdapter adapter;
    public ItemListener itemListener;
    public int columnCount;
    /**
     * Positions below upKeyThreshold lie in the first row and positions from downKeyThreshold on
     * lie in the third; both are set in onCreate.
     */
    public int upKeyThreshold;
    public int downKeyThreshold;
    /**
     * Index to focus when the next page is shown, or -1 for none; onDestroy stores the last
     * selected index here and the result handler uses it once.
     */
    public int focusPosition;
    public Handler parentHandler;
    public ResultHandler resultHandler;
    /**
     * Keeps the parser and the title to send with the first result request; handleVoiceDatas drops
     * titleData once it has been passed on.
     */
    public VoiceShowPage(MeanParser mean,TitleData data){
        super();
        meanParser =mean;
        titleData=data;
    }
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // The grid is built only while rootView is unset and is otherwise reused; onDestroy clears
        // it, so a later call builds a new one.
        if (rootView == null) {
            activity=getActivity();
            rootView = inflater.inflate(R.layout.recom_img_window_layout, container, false);
            recyclerView=rootView.findViewById(R.id.recom_window_rv);
            // columnCount must already have been set by onCreate, which runs before this.
            recyclerView.setLayoutManager(new GridLayoutManager(activity,columnCount,RecyclerView.VERTICAL,false));
            recyclerView.addItemDecoration(new RecommendItemDecoration(getContext()));
            adapter=new TitleRowAdapter(recyclerView);
            recyclerView.setAdapter(adapter);
            adapter.addAdapterItemListener(this.itemListener);

            // The host activity must be a MainActivity, otherwise this cast throws.
            parentHandler =((MainActivity)getActivity()).getParentHandler();
            handleVoiceDatas(meanParser);
        }
        return rootView;
    }
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public final void onDestroy() {
        // pendingIndex holds the last selected position; a negative value is stored as 0 so that
        // focus returns to the first row.
        if(adapter!=null)
            focusPosition=Math.max(adapter.pendingIndex,0);
        rootView=null;
        activity=null;
        recyclerView=null;
        // Breaks the links from the adapter and its listeners back to their owners and empties the
        // title list, so neither the view nor the page stays reachable through them.
        if(adapter!=null){
            adapter.recyclerView=null;
            ArrayList<?> datas=adapter.titles;
            if(datas!=null){
                datas.clear();
                adapter.titles=null;
            }
            TitleRowAdapter.FocusListener focusListener=adapter.focusListener;
            if(focusListener!=null){
                focusListener.owner=null;
                adapter.focusListener=null;
            }
            TitleRowAdapter.KeyListener keyListener=adapter.keyListener;
            if(keyListener!=null){
                keyListener.owner=null;
                adapter.keyListener=null;
            }
            TitleRowAdapter.ClickListener clickListener=adapter.clickListener;
            if(clickListener!=null){
                clickListener.owner=null;
                adapter.clickListener=null;
            }
            TitleRowAdapter.LongClickListener longClickListener=adapter.longClickListener;
            if(longClickListener!=null){
                longClickListener.owner=null;
                adapter.longClickListener=null;
            }
            adapter =null;
        }

        // Queued page results are removed before the page reference is cleared, so none of them
        // runs against the emptied adapter.
        if(resultHandler!=null){
            resultHandler.removeCallbacksAndMessages(null);
        }
        // Nulls both back-references so that callbacks still queued on the handlers or listeners
        // return early and do not touch a dead page. The view that onCreateView reuses keeps them
        // until then.
        meanParser =null;
        if(itemListener!=null){
            itemListener.page=null;
            itemListener=null;
        }

        if(resultHandler!=null){
            resultHandler.page=null;
            resultHandler=null;
        }
        this.parentHandler =null;
        super.onDestroy();
    }

    @Override
    public final void onStart() {
        super.onStart();
        MLog.d("VoiceShowPage","onStart");
    }
    @Override
    public final void onPause() {
        super.onPause();
        MLog.d("VoiceShowPage","onPause");
        MobclickAgent.onPageEnd("VoiceShowPage");
    }

    @Override
    public final void onResume() {
        super.onResume();
        MLog.d("VoiceShowPage","onResume");
        MobclickAgent.onPageStart("VoiceShowPage");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MLog.d("VoiceShowPage","onCreate");

        resultHandler=new ResultHandler(this);

        // Results are laid out in three rows, so 12 items per page give 4 columns, an up threshold
        // of 4 and a down threshold of 8.
        columnCount=getResources().getInteger(R.integer.speech_num_each_page)/3;
        upKeyThreshold=columnCount;
        downKeyThreshold=2*columnCount;
        // Created here because onCreateView registers it with the adapter.
        itemListener=new ItemListener(this);
        focusPosition=-1;
    }

    /**
     * Stores the parser and computes how many pages its items fill. When there is at least one
     * item, it announces the count and requests a page through resultHandler together with
     * titleData. Exceptions are only logged, and titleData is dropped either way.
     */
    @Override
    public final void handleVoiceDatas(MeanParser mean){
        if(mean==null){
            return;
        }

        try{
            meanParser =mean;
            // Queries whose database condition starts with "LIVE" get the other spoken message.
            boolean isLive = meanParser.queryDBCon.startsWith("LIVE");
            if(meanParser.itemNum>0){
                int limit =AppMain.res().getInteger(R.integer.speech_num_each_page);
                // Rounds up: 25 items with 12 per page give 2 full pages plus a remainder of 1, so
                // pageNum becomes 3.
                int pageNum=meanParser.itemNum/limit;
                if(meanParser.itemNum%limit!=0){
                    ++pageNum;
                }
                meanParser.dbLimit=limit;
                meanParser.pageNum=pageNum;


                SpeechManager.getInstance().speak(AppMain.res().getString(isLive?R.string.speech_search_result_jm:R.string.speech_search_result,meanParser.itemNum));
                VodTaskManager.getInstance().handleSpeechResult(resultHandler, meanParser,titleData);
            }
        }catch (Exception e){
            e.printStackTrace();
            MLog.e("VoiceShowPage","handleVoiceDatas "+(mean)+"err:"+e.getMessage());
        }

        titleData=null;
    }
    /**
     * Handles the results sent back for this page on the looper of the thread that ran onCreate;
     * every message is ignored once onDestroy has cleared page.
     */
    public static final class ResultHandler extends Handler{
        public VoiceShowPage page;

        public ResultHandler(VoiceShowPage p){
            page =p;
        }

        @Override
        public void handleMessage(Message msg) {
            if(page ==null){
                return;
            }

            switch (msg.what) {
                // the chosen movie: open its detail page
                case MSG.SPEECH_LIB_FINAL_RESULT:{
                    Bundle bundle=msg.getData();
                    // The movie is read under a string-resource key, which the sender of the
                    // message must also use.
                    VODMovie movie=bundle.getParcelable(AppMain.res().getString(R.string.speech_sel_movie));
                    MLog.d("VoiceShowPage","SPEECH_LIB_FINAL_RESULT "+movie);
                    if(movie!=null){
                        Bundle extras=new Bundle();
                        extras.putParcelable(page.getString(R.string.load_datas),movie);
                        Intent intent=new Intent(page.getActivity(),DetailActivity.class);
                        intent.putExtras(extras);
                        page.startActivity(intent);
                    }
                }break;
                // forward the received result to be shown
                case MSG.SPEECH_LIB_FINAL_RESULT_DATA_PAGE:{
                    Utils.sendMsg(this,msg.getData(),MSG.SPEECH_LIB_FINAL_RESULT_DATA_TRANS);
                }break;
                // show one page of results
                case MSG.SPEECH_LIB_FINAL_RESULT_DATA_TRANS:{
                    Bundle bundle=msg.getData();
                    TitleRowAdapter adapter=page.adapter;
                    if(adapter!=null&&bundle!=null){
                        // Starts at the first row unless a saved focusPosition is waiting; that
                        // value is used once and then reset to -1.
                        int index=0;
                        if(page.focusPosition>=0){
                            index=page.focusPosition;
                            page.focusPosition =-1;
                        }

                        MeanParser meanParser=bundle.getParcelable(page.getString(R.string.speech_mean_parser));
                        if(meanParser!=null){
                            page.meanParser =meanParser;
                        }
                        TitleData data=bundle.getParcelable(page.getString(R.string.speech_oth_app_submit_titledata));
                        ArrayList<TitleData> itemList=bundle.getParcelableArrayList(page.getString(R.string.speech_final_page_result));
                        // The old count is read before clear() so the removal notice covers every
                        // old row; the new rows are then announced as one inserted range.
                        int oldCount=adapter.getItemCount();
                        adapter.titles.clear();
                        adapter.notifyItemRangeRemoved(0,oldCount);
                        if(itemList!=null){
                            adapter.titles.addAll(itemList);
                        }
                        int newCount=adapter.getItemCount();
                        // pendingIndex is set to the row about to be focused, the same value
                        // onItemSelected records when the user moves.
                        adapter.pendingIndex=index;
                        adapter.notifyItemRangeInserted(0,newCount);
                        //故意选中一行
                        if(index>=0){
                            int position=index;
                            RecyclerView recyclerView=adapter.recyclerView;
                            if(recyclerView!=null){
                                RecyclerView.ViewHolder holder = adapter.recyclerView.findViewHolderForAdapterPosition(position);
                                if(holder==null){
                                    //没加载出来，则滚动到指定位置，刷新显示
                                    adapter.recyclerView.scrollToPosition(position);
                                    DelayedFocusTask focusTask=new DelayedFocusTask(adapter,position,0);
                                    adapter.recyclerView.post(focusTask);
                                }else{
                                    Utils.changeViewFocus(holder.itemView,true,true);
                                }
                            }
                        }

                        // A title submitted with the result triggers a click on the parser's
                        // itemIndex, as if the user had chosen it; the index is cast to int.
                        if(data!=null){
                            page.itemListener.onItemClick(null, (int) page.meanParser.itemIndex);
                        }
                    }
                }break;
            }
        }
    }

    /**
     * Turns adapter events into title and page requests; each callback returns at once after
     * onDestroy has cleared page.
     */
    public static final class ItemListener implements OnAdapterItemListener {
        public VoiceShowPage page;

        public ItemListener(VoiceShowPage p) {
            page = p;
        }

        @Override
        public void onItemClick(View v, int position) {
            if (page == null) {
                return;
            }

            TitleRowAdapter adapter = page.adapter;
            if (adapter != null) {
                // An out-of-range position gives null data, and the title task is still submitted
                // with it.
                TitleData data = position>=0&&adapter.getItemCount()>position?(TitleData) adapter.titles.get(position):null;

                VodTaskManager manager = VodTaskManager.getInstance();
                // only the latest title request is kept running
                Future<?> task = manager.extraFuture;
                if (task != null) {
                    // cancel(true) also interrupts the earlier task if it is already running.
                    task.cancel(true);
                    manager.extraFuture = null;
                }
                // The new future is stored so the next click can cancel this task.
                manager.extraFuture = manager.submitTask(new VodTaskManager.HandleSpeechTitleTask(page.resultHandler,
                        page.parentHandler, page.meanParser, data));
            }
        }

        @Override
        public void onItemLongClick(View v, int position) {
            if (page == null) {
                return;
            }
        }

        @Override
        public void onItemKeyCode(View v, int keyCode, KeyEvent event, int position) {
            if (page == null) {
                return;
            }

            // Paging uses the first and third rows. With 4 columns, UP at position 2 moves back a
            // page and DOWN at position 9 moves forward, each through a new handleSpeechResult
            // request without a title.
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP: {
                    if (position < page.upKeyThreshold) {
                        // On the first page index becomes -1 and the key does nothing.
                        int index = page.meanParser.pageIndex - 1;
                        if (index<0) {
                            break;
                        }
                        page.meanParser.pageIndex=index;
                        VodTaskManager.getInstance().handleSpeechResult(page.resultHandler, page.meanParser,null);
                    }
                }
                break;
                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    if (position >= page.downKeyThreshold) {
                        int index = page.meanParser.pageIndex;
                        // With pageNum 3 and pageIndex 2, the increment reaches 3 and the key is
                        // ignored.
                        if(++index>=page.meanParser.pageNum){
                            break;
                        }
                        page.meanParser.pageIndex=index;
                        VodTaskManager.getInstance().handleSpeechResult(page.resultHandler, page.meanParser,null);
                    }
                }
                break;
                // Stops any speech in progress before starting a new recognition from the page's
                // activity.
                case KeyEvent.KEYCODE_SEARCH: {
                    SpeechManager.getInstance().stopSpeaking();
                    SpeechManager.getInstance().startRecognizeIntent(page.activity);
                }
                break;
            }
        }

        /**
         * Records the selected position, which onDestroy later saves as focusPosition.
         */
        @Override
        public void onItemSelected(View v, int position) {
            if (page == null) {
                return;
            }

            TitleRowAdapter adapter = page.adapter;
            if (adapter != null) {
                adapter.pendingIndex = position;
            }
        }
    }
}
