/*
 * List adapter over a fixed String array. Each row is inflated fresh from the given layout
 * resource, its TextViewLinearList text is set to the array entry, and the row's tag is set to its
 * position. Item ids equal positions.
 */
package sui.mRelease;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class LinearAdapter extends BaseAdapter {

    private LayoutInflater mInflater; //得到一个LayoutInfalter对象用来导入布局
 
    /*构造函数*/
    public LinearAdapter(Context context, String[] list,int resouce){ 
    	this.list=list;
    	resource=resouce;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
 
    private String []list;

    private int resource;
  
    public int getCount() {
    	Log.i("x","length="+list.length); 
        return list.length;//返回数组的长度
    }
 
    public Object getItem(int position) {
        return this.list[position];
    }
 
    public long getItemId(int position) {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
    	Log.i("x","get="+position); 
    	// convertView is never reused; every call inflates a new row.
    	convertView=mInflater.inflate(resource, null);
  	  //get current row item
    	String item=list[position];
    	
    	// The row layout must contain a TextView with id TextViewLinearList.
    	TextView tv=(TextView)convertView.findViewById(R.id.TextViewLinearList);
    	tv.setText(item);
  	  
  	  //set Tag for current row item
  	  convertView.setTag(position);
  	  
  	  return convertView;
  	}
}
