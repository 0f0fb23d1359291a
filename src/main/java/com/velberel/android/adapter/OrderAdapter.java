/*
 * Builds one row per order in an order list, reading each Orderdata's order-level string map and
 * its product maps to fill text fields, product pictures and buttons. getView chooses labels,
 * button texts and visibilities from orderState, isInvoice, invoiceState, isEva and proState, all
 * compared as strings. Orders with one product are shown inline; orders with several get a nested
 * OrderInfoAdapter. Button clicks either start an activity with order data in the extras, or send
 * a numbered Message with a Map or an order id to the Handler given to the constructor, which
 * performs the work. The payment choice is kept in one field shared by all rows.
 */
package com.velberel.android.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velberel.R;
import com.velberel.android.activity.maintabs.AddInvoice;
import com.velberel.android.activity.maintabs.AssessActivity;
import com.velberel.android.activity.maintabs.GoodsInfoPicActivity;
import com.velberel.android.activity.maintabs.LogisticActivity;
import com.velberel.android.data.CacheSetting;
import com.velberel.android.data.Orderdata;
import com.velberel.android.view.AsyncTaskImageLoad;
import com.velberel.android.view.MyListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * List adapter in which each position maps to one order. A view is built once per position and
 * then reused for that position only.
 */
public class OrderAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, build dialogs and toasts, and start every activity launched from a
     * row.
     */
    private Context mContext;
    /**
     * Backing orders, read at bind time and again at click time. getMap() holds order-level fields
     * and getList() holds one map per product, so clicks act on whatever the list holds when the
     * button is pressed.
     */
    private ArrayList<Orderdata> list;
    /**
     * Receives the work a row cannot do itself: message 8 or 88 to pay, 7 to cancel a return, 12
     * with an order id from the second button of an unpaid order. It is also passed into each
     * nested OrderInfoAdapter.
     */
    private Handler handler;
    private SharedPreferences preferences;
    // 每个位置的条目视图缓存
    HashMap<Integer, View> lmap = new HashMap<Integer, View>();
    /**
     * Holder of the row being bound; reassigned on every getView call, so it is valid only during
     * that call.
     */
    private OrderAdapter.holder viewHolder;
    /**
     * Index of the checked payment option, 0 or 1. It is shared by every row and keeps the last
     * choice, so the next payment dialog opens with that option preselected.
     */
    int payid = 0;

    /**
     * The list is kept by reference, so changes made by the caller show after the adapter is told
     * to refresh.
     */
    public OrderAdapter(Context context, ArrayList<Orderdata> list, Handler handler2) {
        this.mContext = context;
        this.list = list;
        this.handler = handler2;
    }

    @Override
    public int getCount() {
        // One row per order.
        return list.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns the position itself, not the Orderdata, so callers of getItem get an Integer.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Widget references looked up once when a row is inflated and stored as the view's tag, so
     * later binds skip findViewById.
     */
    static class holder {
        TextView order_text0, order_text1, order_text2, order_text3, order_text4, order_text5, order_text6,
                order_text7, order_text8, order_text9, order_allfee, order_emerfee;
        Button order_button1, order_button2, order_button3, ticketstate;
        ImageView imageView;
        RelativeLayout relative_edit;
        LinearLayout linear_orderinfo;
        View linear_line;
        MyListView orderinfo_list;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        Typeface.createFromAsset(mContext.getAssets(), "iconfont/iconfont.ttf");
        // Inflates and wires a new row only the first time a position is seen; later calls take
        // the cached view and its holder from the tag.
        if (lmap.get(position) == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.simple_list_order, null);

            viewHolder = new OrderAdapter.holder();
            viewHolder.imageView = (ImageView) view.findViewById(R.id.imageView);
            viewHolder.order_text0 = (TextView) view.findViewById(R.id.order_text0);
            viewHolder.order_text1 = (TextView) view.findViewById(R.id.order_text1);
            viewHolder.order_text2 = (TextView) view.findViewById(R.id.order_text2);
            viewHolder.order_text3 = (TextView) view.findViewById(R.id.order_text3);
            viewHolder.order_text4 = (TextView) view.findViewById(R.id.order_text4);
            viewHolder.order_text5 = (TextView) view.findViewById(R.id.order_text5);
            viewHolder.order_text6 = (TextView) view.findViewById(R.id.order_text6);
            viewHolder.order_text7 = (TextView) view.findViewById(R.id.order_text7);
            viewHolder.order_emerfee = (TextView) view.findViewById(R.id.order_emerfee);
            viewHolder.ticketstate = (Button) view.findViewById(R.id.ticketstate);
            viewHolder.order_text9 = (TextView) view.findViewById(R.id.order_text9);
            viewHolder.order_allfee = (TextView) view.findViewById(R.id.order_allfee);
            viewHolder.order_button1 = (Button) view.findViewById(R.id.order_button1);
            viewHolder.order_button2 = (Button) view.findViewById(R.id.order_button2);
            viewHolder.order_button3 = (Button) view.findViewById(R.id.order_button3);
            viewHolder.relative_edit = (RelativeLayout) view.findViewById(R.id.relative_edit);
            viewHolder.linear_orderinfo = (LinearLayout) view.findViewById(R.id.linear_orderinfo);
            viewHolder.linear_line = view.findViewById(R.id.linear_line);
            viewHolder.orderinfo_list = (MyListView) view.findViewById(R.id.orderinfo_list);

            // Caching by position means the widget state left by the previous bind stays in place,
            // so any branch below that does not set a widget leaves its old value.
            lmap.put(position, view);
            view.setTag(viewHolder);
        } else {
            view = lmap.get(position);
            viewHolder = (OrderAdapter.holder) view.getTag();
        }

        viewHolder.order_text0.setText(list.get(position).getMap().get("orderCode"));
        // orderDate must be a millisecond timestamp string; getDate shows it as year-month-day.
        viewHolder.order_text1.setText(getDate(list.get(position).getMap().get("orderDate")));
        // 操作按钮区：等待系统确认、待出库交付的订单在下面隐藏，其他状态都显示
        viewHolder.relative_edit.setVisibility(View.VISIBLE);
        // State 0 (unpaid): the first button pays and the second cancels the order; no invoice
        // text or invoice button is shown.
        if ("0".equals(list.get(position).getMap().get("orderState"))) {
            viewHolder.order_text2.setText("未付款");
            viewHolder.order_button1.setText("立即付款");
            viewHolder.order_button2.setText("取消订单");
            viewHolder.order_button1.setVisibility(View.VISIBLE);
            viewHolder.order_button2.setVisibility(View.VISIBLE);
            viewHolder.order_button3.setVisibility(View.GONE);
            viewHolder.order_emerfee.setVisibility(View.GONE);
            viewHolder.ticketstate.setVisibility(View.GONE);
        } else if ("1".equals(list.get(position).getMap().get("orderState"))) {
            viewHolder.order_text2.setText("等待系统确认");
            viewHolder.relative_edit.setVisibility(View.GONE);
            viewHolder.order_emerfee.setVisibility(View.VISIBLE);
            // When isInvoice is none of 0, 1 or 2, neither the invoice text nor ticketstate is
            // touched, so both keep their earlier state.
            if ("0".equals(list.get(position).getMap().get("isInvoice"))) {
                viewHolder.order_emerfee.setText("未开发票");
                viewHolder.ticketstate.setVisibility(View.VISIBLE);
            } else if ("1".equals(list.get(position).getMap().get("isInvoice"))) {
                viewHolder.order_emerfee.setText("已开发票");
                viewHolder.ticketstate.setVisibility(View.GONE);
            } else if ("2".equals(list.get(position).getMap().get("isInvoice"))) {
                if ("0".equals(list.get(position).getMap().get("invoiceState"))) {
                    viewHolder.order_emerfee.setText("已补开发票（等待支付）");
                    viewHolder.ticketstate.setVisibility(View.VISIBLE);
                } else if ("1".equals(list.get(position).getMap().get("invoiceState"))) {
                    viewHolder.order_emerfee.setText("已补开发票（支付完成）");
                    viewHolder.ticketstate.setVisibility(View.GONE);
                } else if ("2".equals(list.get(position).getMap().get("invoiceState"))) {
                    viewHolder.order_emerfee.setText("已补开发票（已支付待确认）");
                    viewHolder.ticketstate.setVisibility(View.GONE);
                } else if ("3".equals(list.get(position).getMap().get("invoiceState"))) {
                    viewHolder.order_emerfee.setText("已补开发票（支付超时）");
                    viewHolder.ticketstate.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.order_emerfee.setText("已补开发票（支付失败）");
                    viewHolder.ticketstate.setVisibility(View.VISIBLE);
                }
            }
        } else if ("2".equals(list.get(position).getMap().get("orderState"))) {
            viewHolder.order_text2.setText("待出库交付");
            viewHolder.relative_edit.setVisibility(View.GONE);
            viewHolder.order_emerfee.setVisibility(View.VISIBLE);
            if ("0".equals(list.get(position).getMap().get("isInvoice"))) {
                viewHolder.order_emerfee.setText("未开发票");
                viewHolder.ticketstate.setVisibility(View.VISIBLE);
            } else if ("1".equals(list.get(position).getMap().get("isInvoice"))) {
                viewHolder.order_emerfee.setText("已开发票");
                viewHolder.ticketstate.setVisibility(View.GONE);
            } else if ("2".equals(list.get(position).getMap().get("isInvoice"))) {
                if ("0".equals(list.get(position).getMap().get("invoiceState"))) {
                    viewHolder.order_emerfee.setText("已补开发票（等待支付）");
                    viewHolder.ticketstate.setVisibility(View.VISIBLE);
                } else if ("1".equals(list.get(position).getMap().get("invoiceState"))) {
                    viewHolder.order_emerfee.setText("已补开发票（支付完成）");
                    viewHolder.ticketstate.setVisibility(View.GONE);
                } else if ("2".equals(list.get(position).getMap().get("invoiceState"))) {
                    viewHolder.order_emerfee.setText("已补开发票（已支付待确认）");
                    viewHolder.ticketstate.setVisibility(View.GONE);
                } else if ("3".equals(list.get(position).getMap().get("invoiceState"))) {
                    viewHolder.order_emerfee.setText("已补开发票（支付超时）");
                    viewHolder.ticketstate.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.order_emerfee.setText("已补开发票（支付失败）");
                    viewHolder.ticketstate.setVisibility(View.VISIBLE);
                }
            }
        } else if ("3".equals(list.get(position).getMap().get("orderState"))) {
            viewHolder.order_text2.setText("在途");
            viewHolder.order_button1.setText("查看物流");
            viewHolder.order_button1.setVisibility(View.VISIBLE);
            viewHolder.order_button2.setVisibility(View.GONE);
            viewHolder.order_button3.setVisibility(View.GONE);
            viewHolder.order_emerfee.setVisibility(View.VISIBLE);
            if ("0".equals(list.get(position).getMap().get("isInvoice"))) {
                viewHolder.order_emerfee.setText("未开发票");
                viewHolder.ticketstate.setVisibility(View.VISIBLE);
            } else if ("1".equals(list.get(position).getMap().get("isInvoice"))) {
                viewHolder.order_emerfee.setText("已开发票");
                viewHolder.ticketstate.setVisibility(View.GONE);
            } else if ("2".equals(list.get(position).getMap().get("isInvoice"))) {
                if ("0".equals(list.get(position).getMap().get("invoiceState"))) {
                    viewHolder.order_emerfee.setText("已补开发票（等待支付）");
                    viewHolder.ticketstate.setVisibility(View.VISIBLE);
                } else if ("1".equals(list.get(position).getMap().get("invoiceState"))) {
                    viewHolder.order_emerfee.setText("已补开发票（支付完成）");
                    viewHolder.ticketstate.setVisibility(View.GONE);
                } else if ("2".equals(list.get(position).getMap().get("invoiceState"))) {
                    viewHolder.order_emerfee.setText("已补开发票（已支付待确认）");
                    viewHolder.ticketstate.setVisibility(View.GONE);
                } else if ("3".equals(list.get(position).getMap().get("invoiceState"))) {
                    viewHolder.order_emerfee.setText("已补开发票（支付超时）");
                    viewHolder.ticketstate.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.order_emerfee.setText("已补开发票（支付失败）");
                    viewHolder.ticketstate.setVisibility(View.VISIBLE);
                }
            }
        } else if ("4".equals(list.get(position).getMap().get("orderState"))) {
            viewHolder.order_text2.setText("部分已收货");
            viewHolder.order_button1.setText("查看物流");
            viewHolder.order_button1.setVisibility(View.VISIBLE);
            viewHolder.order_button2.setVisibility(View.GONE);
            viewHolder.order_button3.setVisibility(View.GONE);
            viewHolder.order_emerfee.setVisibility(View.VISIBLE);
            if ("0".equals(list.get(position).getMap().get("isInvoice"))) {
                viewHolder.order_emerfee.setText("未开发票");
                viewHolder.ticketstate.setVisibility(View.VISIBLE);
            } else if ("1".equals(list.get(position).getMap().get("isInvoice"))) {
                viewHolder.order_emerfee.setText("已开发票");
                viewHolder.ticketstate.setVisibility(View.GONE);
            } else if ("2".equals(list.get(position).getMap().get("isInvoice"))) {
                if ("0".equals(list.get(position).getMap().get("invoiceState"))) {
                    viewHolder.order_emerfee.setText("已补开发票（等待支付）");
                    viewHolder.ticketstate.setVisibility(View.VISIBLE);
                } else if ("1".equals(list.get(position).getMap().get("invoiceState"))) {
                    viewHolder.order_emerfee.setText("已补开发票（支付完成）");
                    viewHolder.ticketstate.setVisibility(View.GONE);
                } else if ("2".equals(list.get(position).getMap().get("invoiceState"))) {
                    viewHolder.order_emerfee.setText("已补开发票（已支付待确认）");
                    viewHolder.ticketstate.setVisibility(View.GONE);
                } else if ("3".equals(list.get(position).getMap().get("invoiceState"))) {
                    viewHolder.order_emerfee.setText("已补开发票（支付超时）");
                    viewHolder.ticketstate.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.order_emerfee.setText("已补开发票（支付失败）");
                    viewHolder.ticketstate.setVisibility(View.VISIBLE);
                }
            }
        } else if ("5".equals(list.get(position).getMap().get("orderState"))) {
            viewHolder.order_text2.setText("已完成");
            // Only isEva "0" makes the click open AssessActivity; the "already evaluated" label
            // has no click effect.
            if ("0".equals(list.get(position).getMap().get("isEva"))) {
                viewHolder.order_button1.setText("评价订单");
            } else {
                viewHolder.order_button1.setText("已评价");
            }
            viewHolder.order_button1.setVisibility(View.VISIBLE);
            viewHolder.order_button2.setVisibility(View.GONE);
            viewHolder.order_button3.setVisibility(View.GONE);
            viewHolder.order_emerfee.setVisibility(View.VISIBLE);
            if ("0".equals(list.get(position).getMap().get("isInvoice"))) {
                viewHolder.order_emerfee.setText("未开发票");
                viewHolder.ticketstate.setVisibility(View.VISIBLE);
            } else if ("1".equals(list.get(position).getMap().get("isInvoice"))) {
                viewHolder.order_emerfee.setText("已开发票");
                viewHolder.ticketstate.setVisibility(View.GONE);
            } else if ("2".equals(list.get(position).getMap().get("isInvoice"))) {
                if ("0".equals(list.get(position).getMap().get("invoiceState"))) {
                    viewHolder.order_emerfee.setText("已补开发票（等待支付）");
                    viewHolder.ticketstate.setVisibility(View.VISIBLE);
                } else if ("1".equals(list.get(position).getMap().get("invoiceState"))) {
                    viewHolder.order_emerfee.setText("已补开发票（支付完成）");
                    viewHolder.ticketstate.setVisibility(View.GONE);
                } else if ("2".equals(list.get(position).getMap().get("invoiceState"))) {
                    viewHolder.order_emerfee.setText("已补开发票（已支付待确认）");
                    viewHolder.ticketstate.setVisibility(View.GONE);
                } else if ("3".equals(list.get(position).getMap().get("invoiceState"))) {
                    viewHolder.order_emerfee.setText("已补开发票（支付超时）");
                    viewHolder.ticketstate.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.order_emerfee.setText("已补开发票（支付失败）");
                    viewHolder.ticketstate.setVisibility(View.VISIBLE);
                }
            }
        } else if ("6".equals(list.get(position).getMap().get("orderState"))) {
            viewHolder.order_text2.setText("已申请退货");
            if ("0".equals(list.get(position).getMap().get("isEva"))) {
                viewHolder.order_button1.setText("评价订单");
            } else {
                viewHolder.order_button1.setText("已评价");
            }
            viewHolder.order_button1.setVisibility(View.VISIBLE);
            viewHolder.order_button2.setVisibility(View.GONE);
            viewHolder.order_button3.setVisibility(View.GONE);
            viewHolder.order_emerfee.setVisibility(View.GONE);
            viewHolder.ticketstate.setVisibility(View.GONE);
        } else if ("7".equals(list.get(position).getMap().get("orderState"))) {
            viewHolder.order_text2.setText("退货中");
            if ("0".equals(list.get(position).getMap().get("isEva"))) {
                viewHolder.order_button1.setText("评价订单");
            } else {
                viewHolder.order_button1.setText("已评价");
            }
            viewHolder.order_button1.setVisibility(View.VISIBLE);
            viewHolder.order_button2.setVisibility(View.GONE);
            viewHolder.order_button3.setVisibility(View.GONE);
            viewHolder.order_emerfee.setVisibility(View.GONE);
            viewHolder.ticketstate.setVisibility(View.GONE);
        } else if ("8".equals(list.get(position).getMap().get("orderState"))) {
            viewHolder.order_text2.setText("退货完成");
            if ("0".equals(list.get(position).getMap().get("isEva"))) {
                viewHolder.order_button1.setText("评价订单");
            } else {
                viewHolder.order_button1.setText("已评价");
            }
            viewHolder.order_button1.setVisibility(View.VISIBLE);
            viewHolder.order_button2.setVisibility(View.GONE);
            viewHolder.order_button3.setVisibility(View.GONE);
            viewHolder.order_emerfee.setVisibility(View.GONE);
            viewHolder.ticketstate.setVisibility(View.GONE);
        }
        // A single product fills the inline block; with an empty product list neither branch runs,
        // so both blocks keep their previous visibility.
        if (list.get(position).getList().size() == 1) {
            viewHolder.linear_orderinfo.setVisibility(View.VISIBLE);
            viewHolder.orderinfo_list.setVisibility(View.GONE);
            // The image path is CacheSetting.img_url joined directly to productPic and is loaded
            // off the UI thread.
            LoadImage(viewHolder.imageView, (CacheSetting.img_url+list.get(position).getList().get(0).get("productPic")));
            viewHolder.order_text3.setText(list.get(position).getList().get(0).get("productName"));
            viewHolder.order_text4.setText("价格：￥" + list.get(position).getList().get(0).get("productPrice"));
            viewHolder.order_text5.setText("数量：" + list.get(position).getList().get(0).get("proOrderNum"));
            // In states 5 and 6 the second button, hidden above, is shown again from the product's
            // proState: "1" offers a return and "2" offers to cancel a return; other values leave
            // it hidden.
            if ("5".equals(list.get(position).getMap().get("orderState")) || "6".equals(list.get(position).getMap().get("orderState"))) {
                if ("1".equals(list.get(position).getList().get(0).get("proState"))
                ) {
                    viewHolder.order_button2.setVisibility(View.VISIBLE);
                    viewHolder.order_button2.setText("申请退货");
                } else if ("2".equals(list.get(position).getList().get(0).get("proState"))
                ) {
                    viewHolder.order_button2.setVisibility(View.VISIBLE);
                    viewHolder.order_button2.setText("取消退货");
                }
            }
        } else if (list.get(position).getList().size() > 1) {
            viewHolder.linear_orderinfo.setVisibility(View.GONE);
            viewHolder.orderinfo_list.setVisibility(View.VISIBLE);
            OrderInfoAdapter adapter = new OrderInfoAdapter(mContext, handler, position, list.get(position).getMap(), list.get(position).getList());
            viewHolder.orderinfo_list.setAdapter(adapter);
        }
        // An empty or null finalPrice shows only the currency sign.
        if ("".equals(list.get(position).getMap().get("finalPrice")) || list.get(position).getMap().get("finalPrice") == null) {
            viewHolder.order_text9.setText("￥");
        } else {
            viewHolder.order_text9.setText("￥" + list.get(position).getMap().get("finalPrice"));
        }

        // Listeners are replaced on every bind and capture the final position; the branch is
        // chosen from the order's state at click time, not at bind time.
        viewHolder.order_button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unpaid: a single-choice dialog picks the payment option, and only the positive
                // button acts on the choice.
                if ("0".equals(list.get(position).getMap().get("orderState"))) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("请选择支付方式：");
                    final String[] items = new String[]{"微信支付", "支付宝支付"};
                    // Checking an option only records its index in payid; nothing is sent until
                    // the positive button is pressed.
                    builder.setSingleChoiceItems(items, payid, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            payid = which;
                        }
                    });
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Option 0 sends message 8 and option 1 sends message 88. Both carry
                            // orderCode, finalPrice and the row position as strings, so the
                            // handler can refer back to this row.
                            if (payid == 0) {
                                Map<String, String> m = new HashMap<>();
                                m.put("orderCode", list.get(position).getMap().get("orderCode"));
                                m.put("finalPrice", list.get(position).getMap().get("finalPrice"));
                                m.put("position", String.valueOf(position));
                                handler.sendMessage(handler.obtainMessage(8, m));
                            } else if (payid == 1) {
                                Map<String, String> m = new HashMap<>();
                                m.put("orderCode", list.get(position).getMap().get("orderCode"));
                                m.put("finalPrice", list.get(position).getMap().get("finalPrice"));
                                m.put("position", String.valueOf(position));
                                handler.sendMessage(handler.obtainMessage(88, m));
                            } else {
                                Toast.makeText(mContext, "请选择支付方式！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    // The negative button has an empty listener, so the dialog just closes and
                    // payid keeps whatever was checked.
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                } else if ("3".equals(list.get(position).getMap().get("orderState")) || "4".equals(list.get(position).getMap().get("orderState"))) {
                    Intent intent = new Intent(mContext, LogisticActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", list.get(position).getMap().get("id"));
                    bundle.putString("productId", list.get(position).getList().get(0).get("productId"));
                    bundle.putString("productPic", list.get(position).getList().get(0).get("productPic"));
                    bundle.putString("productName", list.get(position).getList().get(0).get("productName"));
                    bundle.putString("proNum", list.get(position).getList().get(0).get("proOrderNum"));
                    bundle.putString("finalPrice", list.get(position).getList().get(0).get("productPrice"));
                    bundle.putString("position", String.valueOf(position));
                    // Same key as two lines up, so this later put replaces the product price and
                    // the activity receives the order's finalPrice.
                    bundle.putString("finalPrice", list.get(position).getMap().get("finalPrice"));
                    bundle.putString("orderCode", list.get(position).getMap().get("orderCode"));
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                } else if ("5".equals(list.get(position).getMap().get("orderState")) ||
                        "6".equals(list.get(position).getMap().get("orderState")) ||
                        "7".equals(list.get(position).getMap().get("orderState")) ||
                        "8".equals(list.get(position).getMap().get("orderState"))) {
                    // Entered for states 5 to 8; when isEva is not "0" the click does nothing
                    // beyond logging.
                    Log.i("aaa", "orderStateorderStateorderStateorderState:");
                    if ("0".equals(list.get(position).getMap().get("isEva"))) {
                        Log.i("aaa", "isEvaisEvaisEvaisEvaisEva:");
                        Intent intent = new Intent(mContext, AssessActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", list.get(position).getMap().get("id"));
                        bundle.putString("position", String.valueOf(position));
                        // The whole product list is passed as a Serializable extra so the
                        // evaluation screen can show every product of the order.
                        bundle.putSerializable("goods", list.get(position).getList());
                        bundle.putString("orderDate", list.get(position).getMap().get("orderDate"));
                        bundle.putString("orderCode", list.get(position).getMap().get("orderCode"));
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                        Log.i("aaa", "startActivitystartActivitystartActivity:");
                    }

                }
            }
        });
        // The second button's meaning depends on state: return request or return cancellation in
        // states 5 and 6, order cancellation in state 0.
        viewHolder.order_button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("5".equals(list.get(position).getMap().get("orderState")) || "6".equals(list.get(position).getMap().get("orderState"))) {
                    // proState "1" opens the return-request screen for the first product.
                    // "position" is the product index, always 0 here, and "pos" is the order's row
                    // position.
                    if ("1".equals(list.get(position).getList().get(0).get("proState"))) {
                        Intent intent = new Intent(mContext, GoodsInfoPicActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("orderId", list.get(position).getMap().get("id"));
                        bundle.putString("orderAddrId", list.get(position).getMap().get("orderAddress"));
                        bundle.putString("proId", list.get(position).getList().get(0).get("productId"));
                        bundle.putString("productPic", list.get(position).getList().get(0).get("productPic"));
                        bundle.putString("productName", list.get(position).getList().get(0).get("productName"));
                        bundle.putString("proOrderNum", list.get(position).getList().get(0).get("proOrderNum"));
                        bundle.putString("productPrice", list.get(position).getList().get(0).get("productPrice"));
                        bundle.putString("proOrderId", list.get(position).getList().get(0).get("id"));
                        bundle.putString("position", String.valueOf(0));
                        bundle.putString("pos", String.valueOf(position));
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    } else if ("2".equals(list.get(position).getList().get(0).get("proState"))
                    ) {
                        // proState "2" asks the handler (message 7) to cancel the return, passing
                        // the order id, product order id and row position.
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("orderId", list.get(position).getMap().get("id"));
                        map.put("proOrderId", list.get(position).getList().get(0).get("id"));
                        map.put("position", String.valueOf(position));
                        handler.sendMessage(handler.obtainMessage(7, map));
                    }
                } else if ("0".equals(list.get(position).getMap().get("orderState"))) {
                    // Unpaid order cancellation sends message 12 with the bare order id String as
                    // the message object, not a Map.
                    handler.sendMessage(handler.obtainMessage(12, list.get(position).getMap().get("id")));
                }


            }
        });
        // Opens the invoice screen with order totals and the first product's details; the button
        // is shown only in the invoice states set above.
        viewHolder.ticketstate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addInvoice = new Intent(mContext, AddInvoice.class);
                // payType and orderPrice are read only here, for the invoice screen.
                addInvoice.putExtra("paytype", list.get(position).getMap().get("payType"));//支付类型
                addInvoice.putExtra("ordercode", list.get(position).getMap().get("orderCode"));//订单编号
                addInvoice.putExtra("orderDate", list.get(position).getMap().get("orderDate"));//下单时间
                addInvoice.putExtra("orderPrice", list.get(position).getMap().get("orderPrice"));//订单合计
                addInvoice.putExtra("finalPrice", list.get(position).getMap().get("finalPrice"));//实际支付
                addInvoice.putExtra("proOrderNum", list.get(position).getList().get(0).get("proOrderNum"));//订购数量
                addInvoice.putExtra("productPrice", list.get(position).getList().get(0).get("productPrice"));//单价
                addInvoice.putExtra("productName", list.get(position).getList().get(0).get("productName"));//商品名称
                addInvoice.putExtra("productPic", list.get(position).getList().get(0).get("productPic"));//商品图片

                mContext.startActivity(addInvoice);
            }
        });
        return view;
    }

    //-----------------异步加载图片到该项---------------------
    private void LoadImage(ImageView img, String path) {
        // A new AsyncTaskImageLoad is started on every bind, including repeat binds of a cached
        // row.
        AsyncTaskImageLoad async = new AsyncTaskImageLoad(img);
        async.execute(path);
    }

    /**
     * Turns a millisecond timestamp string into "year-month-day" in the device's default time
     * zone, without zero padding. For example, "0" read in a UTC+8 zone gives 1970-01-01 08:00 and
     * returns "1970-1-1".
     */
    private String getDate(String l) {
        Calendar c = Calendar.getInstance();
        // Long.valueOf throws NumberFormatException for a null or non-numeric string, so orderDate
        // must always hold digits.
        c.setTimeInMillis(Long.valueOf(l));

        String year = String.valueOf(c.get(Calendar.YEAR));
        // Calendar.MONTH counts from 0, so 1 is added; January becomes "1", not "01".
        String month = String.valueOf(c.get(Calendar.MONTH) + 1);
        String day = String.valueOf(c.get(Calendar.DATE));
        String hour, min;
        if (c.get(Calendar.HOUR_OF_DAY) < 10) {
            hour = "0" + c.get(Calendar.HOUR_OF_DAY);
            String.valueOf(hour);
        } else {
            hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
        }
        if (c.get(Calendar.MINUTE) < 10) {
            min = "0" + c.get(Calendar.MINUTE);
            String.valueOf(min);
        } else {
            min = String.valueOf(c.get(Calendar.MINUTE));
        }
        StringBuffer sbBuffer = new StringBuffer();

        // Only year, month and day go into the result; hour and minute do not appear in the
        // returned text.
        sbBuffer.append(year + "-" + month + "-" + day);

        return sbBuffer.toString();
    }

}
