/*
 * A ScrollView that builds one row of two score fields per round and collects what the user typed
 * back into maps. Callers pass a list of ChampionshipMatchGame records and a round count. Rows up
 * to the list size are pre-filled with each record's id and two scores, and the remaining rows
 * start empty. Each row keeps its fields and id in a ViewHolder stored as the row's tag and listed
 * in viewList. getInputScoreList walks that list, turning filled rows into scores and partly empty
 * rows that have an id into a -1 forfeit marker.
 */
package com.brateren.pongladder.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.model.ChampionshipMatchGame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 得分输入界面
 */
public class ScoreInputScrollView extends ScrollView {

    /**
     * Row container looked up in onFinishInflate. It and viewList stay null until that callback
     * runs, so rows can only be built after it.
     */
    private LinearLayout llScoreInputContainer = null;
    private List<ChampionshipMatchGame> championMatchPointList = null; //挑战赛红黑袜积分值列表
    private List<View> viewList = null;
    private LayoutInflater mInflater = null;
    /**
     * Number of rows to build. It may exceed the list size, in which case the extra rows stay
     * blank.
     */
    private int length = 0; //轮数

    public ScoreInputScrollView(Context context) {
        super(context);
        initUI(context);
    }

    public ScoreInputScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    public ScoreInputScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUI(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ScoreInputScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initUI(context);
    }

    /**
     * 初始化UI视图
     *
     * @param context
     */
    private void initUI(Context context) {

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.layout_score_input, this);

    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();
        // The container belongs to the layout inflated in initUI and is looked up here, once
        // inflation has finished.
        llScoreInputContainer = (LinearLayout) findViewById(R.id.ll_score_input_container);
        viewList = new ArrayList<>();
    }

    /**
     * 根据论数列表和有效信息列表来初始化界面
     *
     * @param championMatchPointList
     * @param length
     */
    public void initUIByChampionMatchPointListAndLength(List<ChampionshipMatchGame> championMatchPointList, int length) {
        // Each call appends rows to the ones already present, because neither the container nor
        // viewList is cleared.
        this.championMatchPointList = championMatchPointList;
        this.length = length;
        initUIByChampionMatchPointList();
    }


    /**
     * 根据论数列表来初始化界面
     */
    private void initUIByChampionMatchPointList() {

        for (int i = 0; i < length; i++) {

            //填充视图
            View _view = mInflater.inflate(R.layout.layout_championship_score_upload, null);
            ViewHolder _holder = new ViewHolder();
            _holder.mEtFirst = (EditText) _view.findViewById(R.id.et_first_score);
            _holder.mEtSecond = (EditText) _view.findViewById(R.id.et_second_score);

            // Records beyond length are never used, and rows past the end of the list keep a null
            // id.
            if (i < championMatchPointList.size()) {
                ChampionshipMatchGame championMatchPoint = championMatchPointList.get(i);
                _holder.id = championMatchPoint.getId();
                _holder.mEtFirst.setText(String.valueOf(championMatchPoint.getFirstGameScore().getScore()));
                _holder.mEtSecond.setText(String.valueOf(championMatchPoint.getSecondGameScore().getScore()));
            }

            _view.setTag(_holder);
            viewList.add(_view);


            llScoreInputContainer.addView(_view);
            // Separators go only between rows: for three rounds the container holds row,
            // separator, row, separator, row.
            if (i < length - 1) {
                //添加分割线
                View _seprator = mInflater.inflate(R.layout.layout_seprator, null);
                llScoreInputContainer.addView(_seprator);
            }

        }


    }

    /**
     * 获取录入的比分信息
     *
     * @return
     */
    public List<HashMap<String, Object>> getInputScoreList() {

        List<HashMap<String, Object>> _inputScoreList = new ArrayList<>();
        // Rows are read in the order they were built, so the output order follows the rounds.
        if (null != viewList && !viewList.isEmpty()) {
            for (View _view : viewList) {

                ViewHolder _holder = (ViewHolder) _view.getTag();
                HashMap<String, Object> _map = new HashMap<>();

                String _first = _holder.mEtFirst.getText().toString();
                String _second = _holder.mEtSecond.getText().toString();
                // For example, rows (11, 9, id a), (empty, 5, id b) and (empty, empty, no id) give
                // two maps, {11, 9, a} and {-1, -1, b}, and the third row is dropped. Text that is
                // not an integer makes Integer.valueOf throw NumberFormatException.
                if (!TextUtils.isEmpty(_first) && !TextUtils.isEmpty(_second)) {

                    _map.put("first_score", Integer.valueOf(_first));
                    _map.put("second_score", Integer.valueOf(_second));
                    _map.put("key", _holder.id);
                    _inputScoreList.add(_map);

                } else {
                    //判断是弃权的情况
                    if (!TextUtils.isEmpty(_holder.id)) {

                        _map.put("first_score", -1);
                        _map.put("second_score", -1);
                        _map.put("key", _holder.id);
                        _inputScoreList.add(_map);

                    }

                }

            }
        }


        return _inputScoreList;
    }


    /**
     * Per-row state kept as the row's tag. The id is set only for pre-filled rows.
     */
    private class ViewHolder {
        private EditText mEtFirst = null;
        private EditText mEtSecond = null;
        private String id = null;
    }
}
