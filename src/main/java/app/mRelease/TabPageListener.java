/*
 * Relays events from TabManager's pager to its observers and dims the two tab pages visible during
 * a swipe. When scrolling settles, it clears every dim, turns off pager touch, and performs the
 * removal that closeTabAt queued in tabToRemove.
 */
package app.mRelease;

import android.graphics.Color;
import android.view.View;

import java.util.ArrayList;

class TabPageListener implements android.support.v4.view.ViewPager.OnPageChangeListener{

	final TabManager owner;
	
	TabPageListener(TabManager tabManager) {
		owner=tabManager;
	}

	@Override
	public void onPageSelected(int position) {
		BrowserUtils.log("onPageSelected:"+position);
		for(TabObserver o :(ArrayList<TabObserver>) owner.windowListeners){o.onCurrentTabChanged(owner.pager.canScroll());}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		BrowserUtils.log("idle="+owner.pager.canScroll()+" onPageScrolled:"+position+" "+positionOffset+" "+positionOffsetPixels);

		// At offset 0.25, num1 is (int)(0.75*127) = 95 and num2 is (int)31.75 = 31; at offset 0,
		// num1 is 127 and the modulo turns it into 0.
		int num1    =(int) ((1.0f-positionOffset)*127);   
		int alpha1  = num1%127; 	
		int num2    =(int) ((positionOffset)*127);			
		int alpha2  = num2%127; 
		
		if(alpha1>200)alpha1=200;
		if(alpha1<0)alpha1=0;
		if(alpha2>200)alpha2=200;
		if(alpha2<0)alpha2=0;

		int color1 = Color.argb(alpha1, 120, 120, 120);
		int color2 = Color.argb(alpha2, 120, 120, 120);

		// color2, which grows with the offset, dims the page being left, and color1 dims the
		// incoming page. The modulo wraps position+1 when position is the last tab, and it needs
		// at least one tab.
		owner.tabs.get(position%owner.tabs.size()).setDimColor(color2);					
		owner.tabs.get((position+1)%owner.tabs.size()).setDimColor(color1);	
		owner.tabs.get(position%owner.tabs.size()).setDimVisibility(View.VISIBLE);
		owner.tabs.get((position+1)%owner.tabs.size()).setDimVisibility(View.VISIBLE);

		for(TabObserver o :(ArrayList<TabObserver>) owner.windowListeners){o.onTabScrolled(position,position+1, positionOffset);}

	}

	@Override
	public void onPageScrollStateChanged(int state) {

		BrowserUtils.log("idle= "+owner.pager.canScroll()+" onPageScrollStateChanged:"+state);

		if(state==android.support.v4.view.ViewPager.SCROLL_STATE_IDLE){
			for(TabController c: owner.tabs){
				c.setDimColor(Color.argb(0, 0, 0, 0));		
				c.setDimVisibility(View.GONE);		
			}
			
			owner.pager.setTouchEnabled(false);
			
			if(owner.tabToRemove!=null ){
				// Waiting for idle means the pager has already settled on the previous page that
				// closeTabAt selected.
				owner.removeTab(owner.tabs.indexOf(owner.tabToRemove));
				owner.tabToRemove=null;
			}

		}



	}

	
}
