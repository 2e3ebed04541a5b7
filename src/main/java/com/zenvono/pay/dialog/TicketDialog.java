/*
 * Lists tickets for the player to pick from and passes the choice to a TicketSelectListener. The
 * list view is inflated and filled in the constructor and attached as content in onCreate. Each
 * row click maps its position straight to the tickets list.
 */
package com.zenvono.pay.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zenvono.pay.entity.Ticket;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.DensityUtil;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.view.TicketListView;

import java.util.List;

public class TicketDialog extends BaseDialog implements AdapterView.OnItemClickListener {

	private List<Ticket> tickets;
	private Context context;
	private TicketListView ticketView;
	private TicketSelectListener listener;

	public TicketDialog(Context context, List<Ticket> tickets) {
		super(context);
		this.context = context;
		this.tickets = tickets;

		// Built in the constructor rather than in onCreate, so the data is in place before the
		// dialog is shown.
		ticketView = (TicketListView) ResourceUtil.inflateLayout(this.context, "dialog_ticket");
		ticketView.setPadding(DensityUtil.dpToPx(this.context, 10.0F), 0, DensityUtil.dpToPx(this.context, 10.0F), 0);
		ticketView.setTicketData(this.tickets);
		ticketView.setOnItemClickListener(this);
		LogUtil.e("dia", ticketView.toString());
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(ticketView);
		AppUtil.setDialogWidth(context, this);
	}

	/**
	 * Returns this so it can be chained after the constructor. It must be called before any row is
	 * clicked, since onItemClick calls the listener without a null check.
	 */
	public TicketDialog setListener(TicketSelectListener listener) {
		this.listener = listener;
		return this;
	}

	public static interface TicketSelectListener {

		void onTicketSelected(Ticket ticket);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row position is used directly as the index into tickets, so the third row, position 2,
		// selects tickets.get(2).
		Ticket ticket = tickets.get(position);
		listener.onTicketSelected(ticket);
	}

}
