/*
 * Feeds a ListView with server rows from a list it holds, binding each row's views from one
 * ServerBean. setServers swaps the list and makes the view redraw.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torvavel.vpn.R;
import com.torvavel.vpn.ui.bean.ServerBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of ServerListActivity: flag, area name, a VIP mark on VIP servers for a user who is not VIP,
 * the signal grade (1-3) and whether the server is the current choice.
 */
public class ServerListAdapter extends BaseAdapter {
    private final Context context;
    private final boolean isVip;
    private List<ServerBean> servers;

    /**
     * The second argument is not used; the caller always passes null. A null list shows no rows.
     */
    public ServerListAdapter(Context context, Object unused, List<ServerBean> servers, boolean isVip) {
        this.context = context;
        this.isVip = isVip;
        // A null list becomes an empty one, so getCount and getView never see null.
        this.servers = servers != null ? servers : new ArrayList<ServerBean>();
    }

    public void setServers(List<ServerBean> servers) {
        this.servers = servers != null ? servers : new ArrayList<ServerBean>();
        // notifyDataSetChanged makes the list ask again for the count and for every row.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return servers.size();
    }

    @Override
    public Object getItem(int position) {
        return servers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are inflated only when no recycled view is offered. Passing false leaves the
            // attaching of the row to the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.server_list_item, parent, false);
        }
        ServerBean server = servers.get(position);
        ((ImageView) convertView.findViewById(R.id.server_flag_iv)).setImageResource(AppUtils.getCountryFlagResId(server.getAreaSuoXie()));
        ((TextView) convertView.findViewById(R.id.server_area_tv)).setText(server.getAreaName());
        // Each property is set in both directions because a recycled row keeps the previous row's
        // state. E.g. a server with getIsVipServer() equal to 1 shows the mark only when isVip is
        // false.
        convertView.findViewById(R.id.server_vip_tv).setVisibility(server.getIsVipServer() == 1 && !isVip ? View.VISIBLE : View.GONE);
        ((RatingBar) convertView.findViewById(R.id.server_signal_rb)).setRating(server.getSignalResultGrade());
        ((RadioButton) convertView.findViewById(R.id.server_choose_rb)).setChecked(server.getCurrentChoose() == 1);
        return convertView;
    }
}
