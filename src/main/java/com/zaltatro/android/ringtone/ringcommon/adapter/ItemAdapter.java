/*
 * A list adapter base that maps each item to a layout resource and inflates a view for a layout
 * only when the list offers none to recycle, then hands binding to subclasses. Layout ids are
 * turned into small view-type indexes for the list. findChild caches child views on each row's
 * tag. Clicks on views registered with setClickTag go to one ItemClickCallback together with the
 * data stored for that view.
 */
package com.zaltatro.android.ringtone.ringcommon.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ItemAdapter<T> extends BaseAdapter implements View.OnClickListener {
     /**
      * Keyed by view, so a recycled row that is registered again replaces its old data instead of
      * adding a new entry.
      */
     private Map<View,Object> clickTagMap = new HashMap<View,Object>();
     protected Context context;
     protected LayoutInflater inflater;
     protected List<T> items;
     /**
      * Holds layout ids in order of first appearance; a layout's position in this list is its
      * view-type index.
      */
     private List<Integer> viewTypes = null;
     private ItemClickCallback itemClickListener;
     public ItemAdapter(Context context,List<T> items){
          this.context = context;
          this.items = items;
          inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          viewTypes = new ArrayList<Integer>();
     }

     @Override
     public final int getViewTypeCount() {
          return getLayoutTypeCount();
     }

     public int getLayoutTypeCount() {
          return 1;
     }

     /**
      * Converts a layout id into a dense index. For example, items whose layouts are A, B, A get
      * types 0, 1, 0. The index must stay below getLayoutTypeCount, so a subclass with more than
      * one layout must override that count.
      */
     @Override
     public final int getItemViewType(int position) {
          int type = getItemType(getItem(position),position);
          if (!viewTypes.contains(type)) {
               viewTypes.add(type);
          }

          return viewTypes.indexOf(type);
     }

     // Returns the layout resource id used to inflate the item view
     public abstract int getItemType(T item,int position);

     public abstract View bindView(int position,View convertView,T item,int layoutType) ;

     /**
      * Inflation happens only for a null convertView. The list passes back views of the same view
      * type, so a reused view already has the right layout and only needs rebinding. bindView
      * receives the layout id, not the view-type index.
      */
     @Override
     public final View getView(int position, View convertView, ViewGroup parent) {
          T item = getItem(position);
          if (convertView == null){
               int type = getItemType(getItem(position),position);
               convertView = inflater.inflate(type,parent,false);
          }
          bindView(position,convertView, item,getItemType(getItem(position),position));
          return convertView;
     }

     private static class ViewHolder {
          public SparseArray<View> views = new SparseArray<View>();

          public ViewHolder() {
          }
     }

     /**
      * Caches child lookups in a ViewHolder stored as the container's plain tag, so the container
      * must not use setTag for anything else. A child missing from the layout is looked up again
      * on each call, because a stored null reads as absent.
      */
     public static <P extends View> P findChild(View container, int childId) {
          ViewHolder holder = (ViewHolder) container.getTag();
          if (holder == null) {
               holder = new ViewHolder();
               container.setTag(holder);
          }

          View childView = holder.views.get(childId);
          if (childView == null) {
               childView = container.findViewById(childId);
               holder.views.put(childId, childView);
          }
          return (P) childView;
     }

     public void setItemClickListener(ItemClickCallback listener) {
          itemClickListener = listener;
     }

     /**
      * A view registered with no data passes null to the callback.
      */
     @Override
     public void onClick(View v) {
          if (itemClickListener != null) {
               itemClickListener.onItemClick(v, clickTagMap.get(v));
          }
     }

     @Override
     public int getCount() {
          return items.size();
     }

     @Override
     public T getItem(int position) {
          return items.get(position);
     }

     /**
      * Ids equal positions, so they are not stable when the data changes.
      */
     @Override
     public final long getItemId(int position) {
          return position;
     }

     protected void setClickTag(View v, Object tag) {
          v.setOnClickListener(this);
          clickTagMap.put(v, tag);
     }
}
