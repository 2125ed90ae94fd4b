/*
 * Shows one team's players for a chosen position in a cover-flow carousel and opens the player
 * screen for a tapped cover. Position buttons and the views around them share one click handler:
 * it records the chosen position in currentType, queues a GET request for that position, and
 * restyles the chosen button and label through changeRole. Each request has its own
 * PositionListener. The listener drops answers for a position that is no longer chosen; otherwise
 * it refills the shared squads list that the adapter reads. The back position is chosen and
 * requested first, so currentType, curBtn and curTxt all start on it.
 */
package com.evrotia.app.gzrffc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.adapter.SquadAdapter;
import com.evrotia.app.gzrffc.bean.Squad;
import com.evrotia.app.gzrffc.util.JsonUtils;
import com.evrotia.app.gzrffc.util.LayoutUtils;
import com.evrotia.app.gzrffc.view.FancyCoverFlow;

import java.util.ArrayList;

/**
 * <p>
 * <strong>Description : </strong> 球员阵容
 * </p>
 */
public class SquadFragment extends BaseFragment implements View.OnClickListener {
    // 球员位置
    public static final int FORWARD = 1;
    /**
     * These codes are sent as the pos value of each position request and passed to the player
     * screen as its type extra.
     */
    public static final int CENTER = 2;
    public static final int BACK = 3;
    public static final int GOALKEEPER = 4;
    public static final int COACH = 5;

    private FancyCoverFlow squadCovers;
    private SquadAdapter squadAdapter;
    /**
     * curBtn and curTxt hold the chosen button and its label; preBtn and preTxt are set only
     * inside changeRole, to the pair that is being unchosen.
     */
    private ImageView forwardBtn, centerBtn, backBtn, goalkeeperBtn, coachBtn, preBtn, curBtn;
    private View forwardView, centerView, backView, goalkeeperView, coachView;
    // 当前位置
    private int currentType = BACK;
    private TextView preTxt, curTxt;
    private TextView coachTxt, goalkeeperTxt, backTxt, centerTxt, forwardTxt;
    /**
     * Maps each button's view id to its label, so changeRole can find the label for the button it
     * is given.
     */
    private SparseArray<TextView> textaArray = new SparseArray<TextView>();
    /**
     * The list handed to SquadAdapter; PositionListener refills this same object in place and then
     * notifies the adapter, instead of assigning a new list.
     */
    private ArrayList<Squad> squads = new ArrayList<Squad>();
    // 当前队伍
    private long teamId = 1;

    @Override
    protected void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_squad, container, false);
        coachBtn = (ImageView) rootView.findViewById(R.id.squad_coach_btn);
        goalkeeperBtn = (ImageView) rootView.findViewById(R.id.squad_goalkeeper_btn);
        backBtn = (ImageView) rootView.findViewById(R.id.squad_back_btn);
        centerBtn = (ImageView) rootView.findViewById(R.id.squad_center_btn);
        forwardBtn = (ImageView) rootView.findViewById(R.id.squad_forward_btn);
        // The back button starts as chosen, matching currentType and the first request in
        // initActions; changeRole needs curBtn and curTxt set before its first call.
        curBtn = backBtn;

        coachView = rootView.findViewById(R.id.squad_coach);
        goalkeeperView = rootView.findViewById(R.id.squad_goalkeeper);
        backView = rootView.findViewById(R.id.squad_back);
        centerView = rootView.findViewById(R.id.squad_center);
        forwardView = rootView.findViewById(R.id.squad_forward);

        coachTxt = (TextView) rootView.findViewById(R.id.squad_coach_text);
        goalkeeperTxt = (TextView) rootView.findViewById(R.id.squad_goalkeeper_text);
        backTxt = (TextView) rootView.findViewById(R.id.squad_back_text);
        centerTxt = (TextView) rootView.findViewById(R.id.squad_center_text);
        forwardTxt = (TextView) rootView.findViewById(R.id.squad_forward_text);

        textaArray.put(R.id.squad_coach_btn, coachTxt);
        textaArray.put(R.id.squad_goalkeeper_btn, goalkeeperTxt);
        textaArray.put(R.id.squad_back_btn, backTxt);
        textaArray.put(R.id.squad_center_btn, centerTxt);
        textaArray.put(R.id.squad_forward_btn, forwardTxt);
        curTxt = backTxt;

        squadCovers = (FancyCoverFlow) rootView.findViewById(R.id.squad_covers);
        // Negative spacing makes covers overlap more on denser screens: density 1.0 gives 0, 1.5
        // gives -100, 2.0 gives -200 and 3.0 gives -400.
        squadCovers.setSpacing((int) (-200 * (LayoutUtils.screenDensity(getActivity()) - 1)));
        squadCovers.setType(768);
        squadAdapter = new SquadAdapter(getActivity(), squads);
        squadCovers.setAdapter(squadAdapter);
    }

    @Override
    protected void initListeners() {
        coachBtn.setOnClickListener(this);
        goalkeeperBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        centerBtn.setOnClickListener(this);
        forwardBtn.setOnClickListener(this);
        // The surrounding position views use the same handler, so a tap anywhere on a position
        // acts like a tap on its button.
        coachView.setOnClickListener(this);
        goalkeeperView.setOnClickListener(this);
        backView.setOnClickListener(this);
        centerView.setOnClickListener(this);
        forwardView.setOnClickListener(this);
        squadCovers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), PlayerActivity.class);
                StringBuilder builder = new StringBuilder();
                // Each loaded player's id is followed by a '#', so ids 7 and 9 give "7#9#" with a
                // trailing separator.
                for (Squad squad : squads) {
                    builder.append(squad._id + "#");
                }
                intent.putExtra("players", builder.toString());
                // The tapped position is reduced modulo the list size to an index into squads;
                // with 5 players, position 12 gives index 2.
                intent.putExtra("position", position % squads.size());
                // currentType tells the player screen which position the joined ids belong to.
                intent.putExtra("type", currentType);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initActions() {
        // The dialog is hidden again in PositionListener.onResponse.
        loadingDialog.show();
        // 默认加载后卫数据
        requestQueue.add(newPositionRequest(teamId, BACK));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.squad_coach:
            case R.id.squad_coach_btn:
                // currentType is set before the request is queued, so the listener of any earlier,
                // slower request sees a different position and discards its answer.
                currentType = COACH;
                requestQueue.add(newPositionRequest(teamId, COACH));
                // changeRole always receives the button, even when the surrounding view was
                // tapped, because it casts its argument to ImageView and looks up the label by the
                // button's id.
                changeRole(rootView.findViewById(R.id.squad_coach_btn));
                break;
            case R.id.squad_goalkeeper:
            case R.id.squad_goalkeeper_btn:
                currentType = GOALKEEPER;
                requestQueue.add(newPositionRequest(teamId, GOALKEEPER));
                changeRole(rootView.findViewById(R.id.squad_goalkeeper_btn));
                break;
            case R.id.squad_back:
            case R.id.squad_back_btn:
                currentType = BACK;
                requestQueue.add(newPositionRequest(teamId, BACK));
                changeRole(rootView.findViewById(R.id.squad_back_btn));
                break;
            case R.id.squad_center:
            case R.id.squad_center_btn:
                currentType = CENTER;
                requestQueue.add(newPositionRequest(teamId, CENTER));
                changeRole(rootView.findViewById(R.id.squad_center_btn));
                break;
            case R.id.squad_forward:
            case R.id.squad_forward_btn:
                currentType = FORWARD;
                requestQueue.add(newPositionRequest(teamId, FORWARD));
                changeRole(rootView.findViewById(R.id.squad_forward_btn));
                break;
            default:
                break;
        }
    }

    /**
     * 切换角色
     * 
     * @param v
     */
    private void changeRole(View v) {
        // 之前选中的变为未选中
        preBtn = curBtn;
        preTxt = curTxt;
        // 当前选中的
        curBtn = (ImageView) v;
        // Relies on the textaArray entry for this button id that initViews made.
        curTxt = textaArray.get(curBtn.getId());

        // Tapping the position that is already chosen makes preBtn and curBtn the same view; the
        // normal style is applied first and then overwritten, so it stays chosen.
        preBtn.setImageResource(R.drawable.squad_btn_normal);
        preTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        preTxt.setTextColor(getActivity().getResources().getColor(R.color.squad_text_normal));
        preTxt.setPadding(0, 0, 0, 0);
        curBtn.setImageResource(R.drawable.squad_btn_checked);
        curTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        curTxt.setTextColor(getActivity().getResources().getColor(R.color.squad_text_checked));
        curTxt.setPadding(0, 8, 0, 0);
    }

    /**
     * 根据队伍和位置ID返回所有队员信息请求
     * 
     * @param teamId
     * @param positionType
     * @return
     */
    private StringRequest newPositionRequest(long teamId, int positionType) {
        // The team id and position code go into the query. Each request gets its own
        // PositionListener, bound to the position it asked for, and its errors go to
        // LoadingErrorListener.
        return new StringRequest(Request.Method.GET,
                "http://newdata.example/fuli/Index.php/Fuli/GetPlayerByPos?pt=0&ss=1&tid=" + teamId + "&pos="
                + positionType,
                new PositionListener(positionType), new LoadingErrorListener());
    }

    /**
     * 根据位置类型获取所有队员信息返回数据处理
     */
    private class PositionListener implements Response.Listener<String> {

        /**
         * The position this request asked for, compared with currentType when the answer arrives.
         */
        private int positionType;

        public PositionListener(int positionType) {
            this.positionType = positionType;
        }

        @Override
        public void onResponse(String response) {
            // The dialog is hidden before parsing, so it closes even when the list comes back
            // empty. An answer for a position that is no longer chosen is dropped.
            loadingDialog.hide();
            if (positionType != currentType) {
                return;
            }
            // 转换为对象
            ArrayList<Squad> tempSquads = JsonUtils.parseList(response, new TypeToken<ArrayList<Squad>>() {
            }.getType());
            // An empty list leaves the players already shown unchanged.
            if (tempSquads.size() > 0) {
                squads.clear();
                for (Squad squad : tempSquads) {
                    squads.add(squad);
                }
                // The adapter is notified before the selection moves to the middle cover at
                // getCount()/2; a count of 10 selects position 5.
                squadAdapter.notifyDataSetChanged();
                // 滑动到最中间
                squadCovers.setSelection(squadAdapter.getCount() / 2);
            }
        }
    }
}
