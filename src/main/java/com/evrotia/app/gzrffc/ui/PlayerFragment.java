/*
 * Shows one player's or coach's profile, fetched by id when the view is created. newInstance
 * stores the id and a type in the arguments, and onCreateView reads them back, binds the views and
 * queues a Volley GET. The response listener parses the reply and fills the views. The head image
 * goes through Picasso into an ImageTarget built around a PlayerImageTrim, not straight into the
 * ImageView.
 */
package com.evrotia.app.gzrffc.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.evrotia.app.gzrffc.GzrffcApplication;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.bean.DetailPlayer;
import com.evrotia.app.gzrffc.util.ImageTarget;
import com.evrotia.app.gzrffc.util.JsonUtils;
import com.evrotia.app.gzrffc.util.PlayerImageTrim;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang3.StringUtils;

public class PlayerFragment extends Fragment {

    private long id;
    private int type;
    private ImageView image;
    private TextView number;
    private TextView name;
    private TextView country;
    private TextView birthday;
    private TextView height;
    private TextView weight;
    private TextView inforamtion;
    private View playerView;
    private DetailPlayer player;

    private ImageTarget target;
    private PlayerImageTrim trim;

    /**
     * Passing id and type through the arguments bundle lets the system restore them when it
     * re-creates the fragment.
     */
    public static PlayerFragment newInstance(long id, int type) {
        PlayerFragment fragment = new PlayerFragment();

        Bundle args = new Bundle();
        args.putLong("id", id);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        playerView = inflater.inflate(R.layout.fragment_player, container, false);

        image = (ImageView) playerView.findViewById(R.id.player_image);
        number = (TextView) playerView.findViewById(R.id.player_number);
        name = (TextView) playerView.findViewById(R.id.player_info_name);
        country = (TextView) playerView.findViewById(R.id.player_info_country);
        birthday = (TextView) playerView.findViewById(R.id.player_info_birthday);
        height = (TextView) playerView.findViewById(R.id.player_info_height);
        weight = (TextView) playerView.findViewById(R.id.player_info_weight);
        inforamtion = (TextView) playerView.findViewById(R.id.player_detail_infomation);

        // Without arguments the fragment falls back to id 0 and type 2.
        id = getArguments() != null ? getArguments().getLong("id") : 0;
        type = getArguments() != null ? getArguments().getInt("type") : 2;

        trim = new PlayerImageTrim();
        // Kept in a field because Picasso holds targets weakly; a target referenced only locally
        // could be collected before the image arrives.
        target = new ImageTarget(image, trim);
        GzrffcApplication.getRequestQueue().add(newPlayerRequest(id));
        return playerView;
    }

    /**
     * The player id is appended as the last query parameter; id 17 ends the URL with "pid=17".
     */
    private StringRequest newPlayerRequest(long id) {
        return new StringRequest(Request.Method.GET,
                "http://server.example/fuli/Index.php/Fuli/GetPlayerById?pt=0&ss=2&pid=" + id,
                new PlayerListener(), null);
    }

    private class PlayerListener implements Response.Listener<String> {

        @Override
        public void onResponse(String response) {
            // Drop the first and last character wrapping the player object
            player = JsonUtils.parseObject(response.substring(1, response.length() - 1), DetailPlayer.class);
            updateInfos(player);
        }
    }

    private void updateInfos(DetailPlayer player) {
        // The answer may come after the user has left the screen
        if (player != null && getActivity() != null) {
            // Image loading is skipped when HeadUrl is null, empty or whitespace, so the view
            // keeps what it already shows.
            if (StringUtils.isNotBlank(player.HeadUrl)) {
                Picasso.with(getActivity()).load(player.HeadUrl).placeholder(R.drawable.place_holder).into(target);
            }
            // Coaches get an empty number field. Everyone else sees ClothesNum converted to text
            // with + "", since setText with a plain int would be read as a string resource id.
            if (type != SquadFragment.COACH) {
                number.setText(player.ClothesNum + "");
            } else {
                number.setText("");
            }
            name.setText(player.ChineseName);
            country.setText(player.Nation);
            birthday.setText(player.Birthday);
            height.setText(player.Height);
            weight.setText(player.Weight);
            inforamtion.setText(player.Experience);
        }
    }
}
