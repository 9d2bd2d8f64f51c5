/*
 * Lays out a row of overlapping tabs inside a horizontal scroller. init builds one FrameLayout
 * holding a button row (a spacer plus an add button) and a footer strip, and addTab stacks each
 * new tab in that same frame just before those two. Every tab starts at the frame's left edge: its
 * leading separator is widened to push it right by its position, and the spacer is widened to the
 * total span so the add button follows the last tab. Fading uses two alpha factors per tab, kept
 * as view tags, whose product is applied to the tab's background, icon, text and separators. init
 * must run before any other method, since it creates the views and sets the tag keys.
 */
package sui.mRelease.myViews;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.mRelease.R;
import app.mRelease.BrowserUtils;
import app.mRelease.NinePatchHelper;

public class TabView extends HorizontalScrollView{
    private LayoutTransition layoutTransition;
    /**
     * Next-to-last child of tabFrame; the spacer is its child 0 and the add button follows it.
     */
    LinearLayout buttonRow;
    /**
     * Sole child of the scroller; tabs, button row and footer all overlap in it, and later
     * children draw on top.
     */
    FrameLayout tabFrame;
    private int tabWidth;
    private Bitmap normalBitmap;
    private Bitmap selectedBitmap;

    // Tag keys under which each tab body stores its partial alpha values
    public static int tabKey = 0;
    public static int newKey = 1;
    private Drawable tabButtonDrawable;
    private Drawable plusDrawable;
    private Drawable separatorDrawable;
    private Drawable closeDrawable;
    private int textPaddingLeft;
    /**
     * Pixels shared by neighbouring tabs, so each tab advances tabWidth minus this.
     */
    private int overlap;
    private ImageButton plusButton;
    private ImageView footerView;
    private int textPaddingRight;
    private float inactiveAlpha=0.6f;
    /**
     * Stays -1 until addTab is called with isActive; here it is read only to compute the anchor in
     * addTab.
     */
    private int activeIndex =-1;
    /**
     * Outer LinearLayout of each tab, in display order; the index is the order argument that the
     * public methods take.
     */
    ArrayList tabs=new ArrayList();

    float dragStartX=0;

    float dragX=0;
    OnTouchListener scrollTouchListener =new TabTouchListener(this);
    /**
     * addListener keeps the entries unique by equals.
     */
    ArrayList listeners=new ArrayList();
    private Context context;

    public TabView(Context context) {
        super(context);
        this.context=context;

    }

    public TabView(Context context, AttributeSet attr) {
        super(context, attr);
        this.context=context;
    }

    public TabView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        this.context=context;
    }
    /**
     * Returns a new BitmapDrawable over a mutable copy of the bitmap, so each tab gets its own
     * drawable; null gives null, and any drawable that is not a BitmapDrawable throws
     * ClassCastException.
     */
    private Drawable copyDrawable(Drawable d){
        BitmapDrawable rst;
        if (d==null){
            rst=null;
        }else {
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            Bitmap output = bitmap.copy(bitmap.getConfig(), true);
            rst = new BitmapDrawable(context.getResources(), output);
        }
        return rst;
    }


    /**
     * The spacer spans every tab, so the add button sits right after the last one: 3 tabs,
     * tabWidth 200, overlap 20 give 3*180+10 = 550.
     */
    private void updateSpacerWidth(){
        View spacer=buttonRow.getChildAt(0);
        LinearLayout.LayoutParams singleLlp =(LinearLayout.LayoutParams)spacer.getLayoutParams();
        int finalLen=tabs.size()*(tabWidth-overlap)+overlap/2;
        // Compares with the measured width, so a layout is requested only when the span changes.
        if (spacer.getWidth()!=finalLen) {
            singleLlp.width = finalLen;
            spacer.requestLayout();
        }
    }

    /**
     * The leading separator becomes a left margin: order 2 with tabWidth 200 and overlap 20 shifts
     * the tab body 360 px right.
     */
    private void updateTabOffset(LinearLayout tab,int order){
        View container=tab.getChildAt(0);
        LinearLayout.LayoutParams singleLlp =(LinearLayout.LayoutParams)container.getLayoutParams();
        int finalLen=(tabWidth-overlap)*order;
        if (container.getWidth()!=finalLen) {
            singleLlp.width = finalLen;
            container.requestLayout();
        }

        container=tab.getChildAt(2);
        singleLlp =(LinearLayout.LayoutParams)container.getLayoutParams();
    }

    /**
     * Recomputes every tab offset from its current list index, so after a removal the later tabs
     * close the gap.
     */
    private void refreshLayout(){

        for (int i = tabs.size()-1; i>=0;i--){
            updateTabOffset((LinearLayout)tabs.get(i), i);
        }
        updateSpacerWidth();

        FrameLayout.LayoutParams flp=(FrameLayout.LayoutParams)footerView.getLayoutParams();
        // Before the frame has been laid out its height is 0, so the add icon's height is used
        // instead.
        if(tabFrame.getHeight()>10) {
            flp.height = tabFrame.getHeight();
        }else{
            flp.height = plusDrawable.getIntrinsicHeight();
        }

    }

   /**
    * Inflated through BrowserUtils.activity with no parent, so the view gets its layout params
    * only when it is added.
    */
   private static ImageView getSelectableImageView(){
       LayoutInflater li = (LayoutInflater) BrowserUtils.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       return (ImageView)li.inflate(R.layout.selectable_image_view, null);
    }


    /**
     * Needs init to have run, since plusButton is created there; an alpha of 0.6 dims the add icon
     * to 153.
     */
    public void setImages(float alpha, Drawable pd, Drawable sd, Bitmap c, Bitmap s){
        inactiveAlpha =alpha;
        plusDrawable=pd;
        plusDrawable.setAlpha((int)(inactiveAlpha *255));
        plusButton.setImageDrawable(plusDrawable);
        separatorDrawable=sd;
        normalBitmap=c;
        selectedBitmap=s;

    }
    /**
     * order must be a valid index, or ArrayList.get throws; later tabs move down one index.
     */
    public void removeTab(int order){
        BrowserUtils.log("deleteTabAt"+order);
        ((ViewGroup)((LinearLayout) tabs.get(order)).getChildAt(1)).getChildAt(0).getBackground().setAlpha(255);
        ((LinearLayout) tabs.get(order)).getChildAt(1).setBackgroundDrawable(null);
        tabFrame.removeView((LinearLayout) tabs.get(order));
        tabs.remove(order);
        refreshLayout();
    }

    /**
     * Changes only the title colour and icon, without updating the stored alpha tags; 0.6
     * truncates to 153.
     */
    public void setTabAlpha(int order, float alpha){
        LinearLayout tab=(LinearLayout)((ViewGroup)((LinearLayout) tabs.get(order)).getChildAt(1)).getChildAt(0);
        TextView textView=(TextView)tab.getChildAt(1);
        int intAlpha=(int)(255*alpha);
        int col=textView.getTextColors().getDefaultColor();
        textView.setTextColor(Color.argb(intAlpha,Color.red(col),Color.green(col),Color.blue(col)));
        ((ImageButton)tab.getChildAt(0)).getDrawable().setAlpha(intAlpha);
    }

    // Stores the alpha under the given key and applies the product of both stored values
    public void setTabAlphaByKey(int order,float alpha,int key){
        // Out-of-range indexes are ignored, which lets setSwitchProgress and setActiveTab pass any
        // index.
        if(order<0||order>=tabs.size()){
            return;
        }
        // Written as a negated range test so NaN, which fails both comparisons, is rejected too.
        if (!(alpha>=0&&alpha<=1)){
            return;
        }
        LinearLayout tab=(LinearLayout)((ViewGroup)((LinearLayout) tabs.get(order)).getChildAt(1)).getChildAt(0);
        // The new factor is stored first, and then the other stored factor is multiplied in:
        // tabKey 0.6 and newKey 0.5 give 0.3, applied as 76.
        tab.setTag(key, alpha);
        if (key==newKey){
            alpha*=(Float)tab.getTag(tabKey);
        }
        if (key==tabKey){
            alpha*=(Float)tab.getTag(newKey);
        }
        // The combined alpha reaches the body background, icon, title, badge and both separators.
        int intAlpha=(int)(255*alpha);
        tab.getBackground().setAlpha(intAlpha);
        ImageButton b = (ImageButton)tab.getChildAt(0);
        if (b.getDrawable()!=null){
            b.getDrawable().setAlpha(intAlpha);
        }


        TextView textView=(TextView)tab.getChildAt(1);
        int col=textView.getTextColors().getDefaultColor();
        // The badge is recoloured with the title's RGB as well, so both share one colour.
        col=Color.argb(intAlpha,Color.red(col),Color.green(col),Color.blue(col));
        textView.setTextColor(col);
        ((TextView)tab.getChildAt(2)).setTextColor(col);
        ((ImageView)((LinearLayout) tabs.get(order)).getChildAt(0)).getDrawable().setAlpha(intAlpha);
        ((ImageView)((LinearLayout) tabs.get(order)).getChildAt(2)).getDrawable().setAlpha(intAlpha);
    }

    public void setTabBadge(int order, int num){
        if(order<0||order>=tabs.size()){
            return;
        }
        LinearLayout tab=(LinearLayout)((ViewGroup)((LinearLayout) tabs.get(order)).getChildAt(1)).getChildAt(0);
        TextView bView=(TextView)tab.getChildAt(2);
        // Only non-multiples of 100 show: 45 shows "45%", while 0, 100 and 200 hide the badge.
        if (num%100!=0){
            bView.setText(new StringBuilder(String.valueOf(num)).append("%").toString());
            bView.setVisibility(VISIBLE);
        }else{
            bView.setVisibility(GONE);
        }
    }

    public void setSwitchProgress(int from, int to, float alpha){
        // Cross-fades between inactiveAlpha and 1: with inactiveAlpha 0.6 and alpha 0.25, from
        // gets 0.9 and to gets 0.7; at alpha 1 they have fully swapped.
        float fto=inactiveAlpha+(1-inactiveAlpha)*(1-alpha);
        float tto=inactiveAlpha+(1-inactiveAlpha)*alpha;
        BrowserUtils.log("setSwitchingAlpha:"+from+"->"+to+", "+alpha+", "+tto);
        setTabAlphaByKey(from, fto, tabKey);
        setTabAlphaByKey(to, tto, tabKey);

        // Every tab other than the two being switched is reset to inactiveAlpha on each call.
        for (int order = tabs.size() - 1; order >= 0; order--) {
            if (order==from||order==to){
                continue;
            }
            setTabAlphaByKey(order, inactiveAlpha, tabKey);
        }
    }

    public void setTabIcon(int order, Drawable fd, boolean isSelected){
        BrowserUtils.log("index="+order);
        if (order<0||order>=tabs.size()){
            return;
        }
        LinearLayout parentView=(LinearLayout)((ViewGroup)((LinearLayout) tabs.get(order)).getChildAt(1)).getChildAt(0);
        ImageButton iView=(ImageButton)parentView.getChildAt(0);
        iView.setImageDrawable(fd);
        // The background is rebuilt with the icon so the selected look follows the given state.
        updateTabBackground(order, isSelected);
    }

    public void setTabTitle(int order, String title){
        if(order<0||order>=tabs.size()){
            return;
        }
        LinearLayout parentView=(LinearLayout)((ViewGroup)((LinearLayout) tabs.get(order)).getChildAt(1)).getChildAt(0);
        TextView textView=(TextView)parentView.getChildAt(1);
        String tStr=textView.getText().toString();
        // Compares the shown plain text with the raw string, so a title containing markup never
        // matches and is parsed again on every call.
        if (!tStr.equals(title)) {
            textView.setText(Html.fromHtml(title));
        }
    }

    public void setActiveTab(int order, boolean isNew){
        BrowserUtils.log("setActiveTabAt"+order+", "+isNew);
        if (order>=0&&order<tabs.size()){
            // Only a new activation resets the tab factor for every tab: 1 for the active one and
            // inactiveAlpha for the rest.
            if (isNew){
                for (int i = tabs.size() - 1; i >= 0; i--) {
                    if (i!=order){
                        setTabAlphaByKey(i, inactiveAlpha, tabKey);
                    }else{
                        setTabAlphaByKey(order, 1, tabKey);
                    }
                }
            }
            tabFrame.removeView((LinearLayout)tabs.get(order));
            // Re-adding just before the button row and footer puts this tab on top of the other
            // tabs, so its overlapping edges cover its neighbours.
            tabFrame.addView((LinearLayout)tabs.get(order), tabFrame.getChildCount()-2);
        }

        // Runs even for an invalid order, in which case every tab's close icon (body child 3) is
        // hidden.
        for (int i = tabs.size() - 1; i >= 0; i--) {
            ((ImageView)((LinearLayout)((ViewGroup)((LinearLayout) tabs.get(i)).getChildAt(1)).getChildAt(0)).getChildAt(3)).setVisibility((i == order) ? VISIBLE : GONE);
        }
    }

    public void init(Drawable containerDrawable, float ia, int tabWidth1, Bitmap cb, Bitmap sb,  Drawable tbd, int tpl, int tpr, int overlap1, Drawable pd, Drawable sd, Drawable cd){
        // View.setTag with a key requires an app resource id, so these ids replace the 0 and 1
        // defaults; tags set before this call would throw.
        tabKey= R.drawable.t_tab;
        newKey= R.drawable.t_new;

        setHorizontalScrollBarEnabled(false);
        setSmoothScrollingEnabled(true);
        normalBitmap=cb;
        selectedBitmap=sb;
        tabButtonDrawable=tbd;
        textPaddingLeft=tpl;
        textPaddingRight=tpr;
        overlap=overlap1;
        tabWidth=tabWidth1;

        inactiveAlpha=ia;

        plusDrawable=pd;
        // Mutates the passed drawable, so the caller's instance is dimmed too.
        plusDrawable.setAlpha((int)(inactiveAlpha*255));
        separatorDrawable=sd;
        closeDrawable=cd;
        setBackgroundDrawable(containerDrawable);
        setFillViewport(true);//stretch content to the viewport width


        tabFrame=new FrameLayout(context);

        // Added before its width is set because the scroller supplies the layout params that are
        // then edited.
        addView(tabFrame);
        ViewGroup.LayoutParams frameParams = tabFrame.getLayoutParams();
        frameParams.width = LayoutParams.MATCH_PARENT;
        tabFrame.setLayoutParams(frameParams);
        layoutTransition = new LayoutTransition();


        buttonRow =new LinearLayout(context);
        buttonRow.setId(BrowserUtils.nextId());
        tabFrame.addView(buttonRow);//added first so its layout params exist
        FrameLayout.LayoutParams llp = (FrameLayout.LayoutParams)buttonRow.getLayoutParams();
        buttonRow.setGravity(Gravity.CENTER_VERTICAL);
        llp.width = LayoutParams.MATCH_PARENT;


        // Spacer whose width updateSpacerWidth keeps equal to the total tab span.
        ImageView dummy=new ImageView(context);
        dummy.setId(BrowserUtils.nextId());
        buttonRow.addView(dummy);
        dummy.setClickable(false);

        // Borderless style so only the add icon draws, without a button frame.
        plusButton=new ImageButton(context,null,
                android.R.style.Widget_Holo_Button_Borderless
        );

        plusButton.setId(BrowserUtils.nextId());
        plusButton.setImageDrawable(pd);
        plusButton.setPadding(0, 0, 0, 0);
        plusButton.setOnClickListener(new TabActionClickListener(this));
        plusButton.setOnTouchListener(new TabScaleTouchListener(this));

        buttonRow.addView(plusButton);

        footerView=new ImageView(context);
        footerView.setId(BrowserUtils.nextId());
        // Added last so that it and buttonRow stay the final two children, which addTab and
        // setActiveTab rely on when inserting at count minus 2.
        tabFrame.addView(footerView);

        FrameLayout.LayoutParams flp =(FrameLayout.LayoutParams)footerView.getLayoutParams();
        flp.width= LayoutParams.MATCH_PARENT;
        // Raw pixels until refreshLayout sets it to the frame height.
        flp.height=40;
        footerView.setOnTouchListener(new TabLogTouchListener(this));

    }


    public void addListener(TabListener l){
        if (!listeners.contains(l)){
            listeners.add(l);
        }
    }

    /**
     * Builds separator, RelativeLayout and separator; the body inside the RelativeLayout holds
     * icon, title, badge and close icon at children 0 to 3, the positions the other methods read.
     */
    public void addTab(boolean isActive ){
        final LinearLayout tab=new LinearLayout(context);
        tab.setId(BrowserUtils.nextId());

        ImageView iView2=new ImageView(context);
        iView2.setId(BrowserUtils.nextId());
        iView2.setImageDrawable(copyDrawable(separatorDrawable));
        iView2.setScaleType(ImageView.ScaleType.FIT_XY);
        tab.addView(iView2);
        RelativeLayout r = new RelativeLayout(context);
        r.setGravity(Gravity.CENTER_VERTICAL);
        tab.addView(r);

        LinearLayout abody=new LinearLayout(context);
        // Both fade factors start at 1 so setTabAlphaByKey can always unbox the other key.
        abody.setTag(tabKey, 1f);
        abody.setTag(newKey,1f);
        abody.setId(BrowserUtils.nextId());
        r.addView(abody);
        RelativeLayout.LayoutParams bodyP = (RelativeLayout.LayoutParams)abody.getLayoutParams();
        abody.setGravity(Gravity.CENTER_VERTICAL);
        bodyP.width=tabWidth;
        bodyP.height=LayoutParams.WRAP_CONTENT;

        ImageButton iView=new ImageButton(context);
        iView.setId(BrowserUtils.nextId());
        Drawable buttonBackground=copyDrawable(tabButtonDrawable);
        // The icon's background copy is drawn at 204 of 255, about 80% opacity, while the icon
        // image itself stays opaque.
        buttonBackground.setAlpha(204);
        iView.setBackgroundDrawable(buttonBackground);
        iView.setImageDrawable(copyDrawable(tabButtonDrawable));

        iView.setPadding(0,0,0,0);

        iView.setClickable(false);
        abody.addView(iView);

        TextView tv1=new TextView(context);
        abody.addView(tv1);
        tv1.setText("");
        tv1.setId(BrowserUtils.nextId());
        tv1.setGravity(Gravity.CENTER_VERTICAL);
        tv1.setPadding(textPaddingLeft,0,0,0);

        tv1.setHorizontallyScrolling(false);
        tv1.setMaxLines(1);
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        LinearLayout.LayoutParams tLp = (LinearLayout.LayoutParams)tv1.getLayoutParams();
        // Zero width with weight 1 makes the title fill whatever the icon, badge and close icon
        // leave.
        tLp.weight=1;
        tv1.setWidth(0);
        tv1.setLayoutParams(tLp);

        TextView t2=new TextView(context);
        abody.addView(t2);
        t2.setText("");
        t2.setId(BrowserUtils.nextId());
        t2.setGravity(Gravity.CENTER_VERTICAL);
        t2.setBackgroundDrawable(null);
        t2.setPadding(textPaddingRight,0,0,0);


        ImageView cView=getSelectableImageView();
        cView.setId(BrowserUtils.nextId());
        cView.setImageDrawable(closeDrawable);

        abody.addView(cView);
        LinearLayout.LayoutParams imgP = (LinearLayout.LayoutParams)cView.getLayoutParams();

        cView.setOnClickListener(new TabSecondaryClickListener(this));

        ImageView iView3=new ImageView(context);
        iView3.setId(BrowserUtils.nextId());


        iView3.setImageDrawable(copyDrawable(separatorDrawable));
        iView3.setScaleType(ImageView.ScaleType.FIT_XY);
        tab.addView(iView3);
        LinearLayout.LayoutParams iView3lp = (LinearLayout.LayoutParams)iView3.getLayoutParams();
        iView3lp.width=LayoutParams.MATCH_PARENT;
        iView3.setLayoutParams(iView3lp);



        tabs.add(tab);
        if(isActive) {
            activeIndex = tabs.size() - 1;
        }
        // With only the button row and footer present this inserts at index 0, and each later tab
        // lands just before the button row.
        tabFrame.addView(tab, tabFrame.getChildCount()-2);

        FrameLayout.LayoutParams tablp = (FrameLayout.LayoutParams)tab.getLayoutParams();
        tablp.width= LayoutParams.MATCH_PARENT;
        tab.setLayoutParams(tablp);
        refreshLayout();
        // Width is 0 before the first layout, so the anchor is computed only once the frame has
        // been measured.
        if(tabFrame.getWidth()>0) {
            // Right edge of the active tab: activeIndex 2, tabWidth 200 and overlap 20 give
            // 3*180+10 = 550; with no active tab it is overlap/2.
            final int anchor = (activeIndex + 1) * (tabWidth - overlap)+overlap / 2;
            BrowserUtils.log("anchor=" + anchor);
            // Content span past the add button, but never less than the visible frame width.
            int len=plusButton.getRight()+tabWidth+overlap;
            if(len<tabFrame.getWidth()) {
                len =tabFrame.getWidth();
            }
            // With anchor 550 and a 1000 px frame, wx = 550 - 500 = 50.
            final int wx=anchor-len/2;

            layoutTransition.addTransitionListener(new TabLayoutTransitionListener(this));

            PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
            PropertyValuesHolder scaleTran = PropertyValuesHolder.ofFloat("translationX", wx,0);
            ObjectAnimator scaleXAnim = ObjectAnimator.ofPropertyValuesHolder(this, scaleXHolder);
            scaleXAnim.setDuration(layoutTransition.getDuration(LayoutTransition.CHANGE_APPEARING));

        }
        abody.setClickable(true);
        abody.setOnClickListener(new TabItemClickListener(this, abody, cView, tab));
        abody.setOnTouchListener(new TabPressTouchListener(this));
        NinePatchDrawable d= NinePatchHelper.toDrawable(normalBitmap);
        // Every new tab starts with the unselected background; updateTabBackground swaps it later.
        abody.setBackgroundDrawable(d);
    }

    public void updateTabBackground(int order, boolean isSelected) {
        if(order<0||order>=tabs.size()){
            return;
        }
        LinearLayout tab = (LinearLayout)((ViewGroup)((LinearLayout) tabs.get(order)).getChildAt(1)).getChildAt(0);
        // The cast relies on the body background being the NinePatchDrawable that addTab set.
        NinePatchDrawable oldDrawable=(NinePatchDrawable)tab.getBackground();
        Bitmap bitmap=isSelected?this.selectedBitmap:normalBitmap;
        NinePatchDrawable newDrawable=NinePatchHelper.toDrawable(bitmap);
        // Carries over the current alpha so a fade in progress survives the swap.
        newDrawable.setAlpha(oldDrawable.getPaint().getAlpha());
        tab.setBackgroundDrawable(newDrawable);
        // Detaches the replaced drawable from the view so it no longer invalidates it.
        oldDrawable.setCallback(null);
    }

    public int getTabSize() {
        return tabs.size();
    }
}
