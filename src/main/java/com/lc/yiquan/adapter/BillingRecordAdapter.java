/*
 * Binds consume records to rows of the item_billing_record layout and reports row clicks. The list
 * is replaced as a whole through setNewInstance, which redraws every row. Each bind fills the
 * description, a signed amount and the formatted time. It also wires a click that passes the
 * listener the row's current position.
 */
package com.lc.yiquan.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lc.yiquan.R;
import com.lc.yiquan.bean.BillingRecordEntity.RecordEntity;
import com.lc.yiquan.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the billing list: what the record is, its amount (+ when the money came to this user)
 * and its time.
 */
public class BillingRecordAdapter extends RecyclerView.Adapter<BillingRecordAdapter.Holder> {
    /**
     * Compared with each record's toUserId to pick the sign of its amount.
     */
    private final String userId;
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    private List<RecordEntity> data = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public BillingRecordAdapter(String userId) {
        this.userId = userId;
    }

    /**
     * Keeps the given list itself, not a copy, then redraws all rows.
     */
    public void setNewInstance(List<RecordEntity> list) {
        data = list;
        notifyDataSetChanged();
    }

    public RecordEntity getItem(int position) {
        // Returns null, not an exception, for a position at or past the end.
        return position < data.size() ? data.get(position) : null;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_billing_record, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        RecordEntity record = data.get(position);
        holder.tvDesc.setText(record.getDesc());
        // For example, money 12.5 with toUserId equal to this user shows "+12.50"; any other
        // recipient shows "-12.50".
        String sign = userId.equals(record.getToUserId()) ? "+" : "-";
        holder.tvMoney.setText(sign + StringUtils.getMoney(record.getMoney()));
        // Record times are in seconds, so they are multiplied by 1000 to give the milliseconds
        // Date expects.
        holder.tvTime.setText(format.format(new Date(record.getTime() * 1000)));
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                // The position is read at click time, so a row that moved since binding reports
                // where it is now.
                onItemClickListener.onItemClick(this, v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public interface OnItemClickListener {
        void onItemClick(BillingRecordAdapter adapter, View view, int position);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView tvDesc, tvMoney, tvTime;

        Holder(View itemView) {
            super(itemView);
            tvDesc = itemView.findViewById(R.id.tv_desc);
            tvMoney = itemView.findViewById(R.id.tv_money);
            tvTime = itemView.findViewById(R.id.tv_time);
        }
    }
}
