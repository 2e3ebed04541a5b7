/*
 * Lists vouchers in a ListView whose inner adapter reads the same list that setTicketData fills.
 * Each row is inflated from a layout looked up by name. The row shows the name and amount, a
 * condition sentence built from a string resource with the minimum amount, and an expiry line only
 * when an expiry time is set.
 */
package com.zenvono.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvono.pay.entity.Ticket;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 代金券列表：名称、抵扣金额、使用条件、有效期
 */
public class TicketListView extends ListView {

    /**
     * Shared with the adapter. It only grows, because setTicketData appends and nothing removes
     * entries.
     */
    private final List<Ticket> tickets = new ArrayList<>();
    private final TicketAdapter adapter = new TicketAdapter();

    public TicketListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
    }

    public void setTicketData(List<Ticket> data) {
        // Appends rather than replaces, so two calls show both batches. A null list would throw
        // here.
        tickets.addAll(data);
        adapter.notifyDataSetChanged();
    }

    private class TicketAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return tickets.size();
        }

        @Override
        public Object getItem(int position) {
            return tickets.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids are not stable when the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = getContext();
            // Reuses a recycled row when one is passed in. The four TextViews are still looked up
            // by name on every call.
            if (convertView == null) {
                convertView = ResourceUtil.inflateLayout(context, "item_ticket");
            }
            Ticket ticket = tickets.get(position);
            TextView name = (TextView) ResourceUtil.findViewByName(context, convertView, "tv_ticket_name");
            TextView amount = (TextView) ResourceUtil.findViewByName(context, convertView, "tv_ticket_amount");
            TextView condition = (TextView) ResourceUtil.findViewByName(context, convertView, "tv_ticket_condition");
            TextView expire = (TextView) ResourceUtil.findViewByName(context, convertView, "tv_ticket_expire");
            name.setText(ticket.name);
            amount.setText(ticket.amount);
            condition.setText(context.getString(ResourceUtil.getStringId(context, "af_ticket_condition"), ticket.minAmount));
            // A zero or negative expiry means none. GONE also clears an expiry line left over in a
            // recycled row.
            if (ticket.expireTime > 0) {
                expire.setText(context.getString(ResourceUtil.getStringId(context, "af_ticket_expire"),
                        AppUtil.formatDate(ticket.expireTime / 1000L)));
                expire.setVisibility(View.VISIBLE);
            } else {
                expire.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
