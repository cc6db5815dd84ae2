/*
 * Supplies list rows for known watches. Each row shows a WatchHistory name and a connect or
 * disconnect label, chosen by asking WatchStateManager about that entry's address. Recycled rows
 * come in as convertView and are refilled rather than inflated again. The list is held by
 * reference, not copied.
 */
package cn.solvodor.indroidsync;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.landevia.sync.R;

import java.util.ArrayList;

/**
 * history watch adapter
 * 
 */
public class HistoryAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<WatchHistory> mHistory;
    private LayoutInflater layoutInflater;
    private WatchStateManager mWatchStateManager;

    public HistoryAdapter(Context context, ArrayList<WatchHistory> history,
            WatchStateManager watchStateManager) {
        mContext = context;
        mHistory = history;
        layoutInflater = LayoutInflater.from(context);
        mWatchStateManager = watchStateManager;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView requests no rows.
        return mHistory == null ? 0 : mHistory.size();
    }

    @Override
    public Object getItem(int position) {
        return mHistory == null ? null : mHistory.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever entries move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflate only when there is no recycled row; attachToRoot is false because the ListView
        // adds the row itself.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.history_item, parent,
                    false);
        }

        TextView watchName = (TextView) convertView
                .findViewById(R.id.watch_name);
        WatchHistory history = mHistory.get(position);

        watchName.setText(history.name);

        Button watchControlBtn = (Button) convertView
                .findViewById(R.id.connect_disconnect_btn);

        // The label shows the state at bind time; no click listener is attached to the button
        // here.
        if (mWatchStateManager.isConnected(history.address)) {
            watchControlBtn.setText(R.string.disconnect);
        } else {
            watchControlBtn.setText(R.string.connect);
        }

        return convertView;
    }
}
