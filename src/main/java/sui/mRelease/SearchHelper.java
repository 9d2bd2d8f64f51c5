/*
 * Builds the suggestion list shown under the search box from three sources: previously picked
 * items, bookmarks and web completions. A single shared instance caches the picked and bookmark
 * lists. Each text change refreshes picked matches at once and starts two background tasks, and
 * every task that finishes merges its results into the list view again. Merging interleaves the
 * sources, drops repeats and stops once more than ten rows are gathered. Tapping a row raises that
 * item's weight among picked items and writes the re-sorted list back to the browser settings.
 */
package sui.mRelease;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;

public class SearchHelper {

   private static SearchHelper instance=null;
   private Context context;
   
   /**
    * Picked items in descending weight order, kept in step with the settings copy by
    * insertOrUpdatePickedSuggestion.
    */
   ArrayList<SearchItem> sortedPickedList=new ArrayList();
   /**
    * Bookmark snapshot taken once when the instance is created; later getInstance calls do not
    * refresh it.
    */
   ArrayList<SearchItem> sortedBookmarkList=new ArrayList();
   
   /**
    * Per-source results for the current search text, which bindListView merges into suggestions;
    * the list adapter and the click handler both read suggestions.
    */
   ArrayList<SearchItem> pickedSuggestions=new ArrayList();
   ArrayList<SearchItem> bookmarkSuggestions=new ArrayList();
   ArrayList<SearchItem> webSuggestions=new ArrayList();   
   ArrayList<SearchItem> suggestions=new ArrayList();
   
   protected SearchHelper() {
   }
   
   /**
    * The first call loads both caches. Every call replaces context, so the latest caller's context
    * is used for views, toasts and settings access.
    */
   public static  SearchHelper getInstance(Context c){
      if(instance==null){
         instance=new SearchHelper();
         
         //update bookmark
         BookmarkHelper bh=BookmarkHelper.getInstance(c);
         instance.sortedBookmarkList.clear();
         // Each bookmark becomes a SearchItem with weight 0, in the order returned here.
         ArrayList<BookmarkHelper.bookmark> bmList=bh.getSortedBookmarkList(bh.getUnsortedHistoryList(), 7, true);
         for(int i=0; i<bmList.size(); i++){
            BookmarkHelper.bookmark bm=bmList.get(i);
            instance.sortedBookmarkList.add(new SearchItem(bm.title, bm.url));
         }
         
         //picked suggestions
         instance.sortedPickedList.clear();
         // addAll copies references, so weight changes made through this list also change the
         // items held in the settings list.
         instance.sortedPickedList.addAll(MyBrowserSettings.getInstance(c).sortedPickedList);         
      }
      instance.context=c;
      return instance;
   }
    
   /**
    * Static so the background tasks read the latest text at the moment they run, not the text from
    * when they were started.
    */
   static String searchString="";   
   public void onSearchTextChanged(final String searchString, boolean force){
      // Skips all work while the search panel is hidden, unless force is set.
      if(V.getInstance(context).linearLayoutSearch.getVisibility()==View.VISIBLE || force){
         SearchHelper.searchString=searchString;         
         //picked
         pickedSuggestions.clear();
         // Picked matches are computed on the calling thread, while bookmark and web results
         // arrive later and each arrival rebinds the list.
         pickedSuggestions.addAll(getPickedSuggestion(searchString, 3));         
         //bookmark
         startBookmarkSearch();
         //web
         startWebSearch();
         //bind
         bindListView();
      }
   }
   
   private class byWeight implements Comparator<SearchItem> {
       @Override
       public int compare(SearchItem b1, SearchItem b2) {
           // Ascending weight order; equal weights compare as 0.
           return (b1.weight > b2.weight ? 1 : (b1.weight < b2.weight ? -1 : 0));
       }
   }
   
   /**
    * Returns a new list sorted by weight: true gives highest first, false gives lowest first.
    * Example: weights 2, 5, 1 give 5, 2, 1 for true and 1, 2, 5 for false.
    */
   public ArrayList<SearchItem> getSortedSearchItemList(ArrayList<SearchItem> unsortedList, boolean byWeightOrByTitle){
      SearchItem[] siArray=new SearchItem[unsortedList.size()];
      // toArray fills siArray because its length equals the list size, so the sort acts on siArray
      // itself.
      Arrays.sort(unsortedList.toArray(siArray), new byWeight());         
      ArrayList<SearchItem> siList=new ArrayList<SearchItem>();
      if(byWeightOrByTitle){
         for(int i=siArray.length-1; i>=0; i--){        
            siList.add(siArray[i]);
         }
         return siList;
      }
      for(int i=0; i<siArray.length; i++){        
         siList.add(siArray[i]);
      }
      return siList;
   }
   
   /**
    * Every entry with the same title gains 1 and every other entry is multiplied by 0.9, while an
    * unseen title is appended with weight 1. Example: weights A=3 and B=1, then picking B gives
    * A=2.7 and B=2.
    */
   void insertOrUpdatePickedSuggestion(SearchItem si){
      boolean gotOne=false;
      for(int i=sortedPickedList.size()-1; i>=0; i--){         
         if (sortedPickedList.get(i).title.equals(si.title)){
            gotOne=true;
            sortedPickedList.get(i).weight+=1;
         }else{
            // Other picks fade rather than lose their weight, so often picked ones stay on top.
            sortedPickedList.get(i).weight*=0.9;
         }
      }
      // Appended after the decay loop, so a new item is not faded on its first pick.
      if(!gotOne){
         si.weight=1;
         sortedPickedList.add(si);
      }
      // Replaces the list with a new sorted one, then mirrors it into the settings list so both
      // hold the same order.
      sortedPickedList=getInstance(context).getSortedSearchItemList(sortedPickedList,true);
      MyBrowserSettings.getInstance(context).sortedPickedList.clear();
      MyBrowserSettings.getInstance(context).sortedPickedList.addAll(sortedPickedList);      
   }
   
   /**
    * Returns the first max items, or all of them when fewer exist; because the list is kept
    * sorted, these are the heaviest picks.
    */
   ArrayList<SearchItem> getTopPickedSuggestions(int max){   
      ArrayList<SearchItem> matchedList=new ArrayList<SearchItem>();
      for(int i=0; i<max; i++){
         if(i<sortedPickedList.size()){
            matchedList.add(sortedPickedList.get(i));
         }      
      }
      return matchedList;
   }
   
   /**
    * Empty or null text falls back to the top picks. Otherwise an item matches when any
    * whitespace-separated title word, or failing that any dot-separated url part, starts with the
    * text, case-sensitive. Example: url docs.sample.test splits into docs, sample and test, so the
    * search sam matches. Results keep weight order.
    */
   ArrayList<SearchItem> getPickedSuggestion(String search, int max){
      if(search==null || search.length()==0){
         return getTopPickedSuggestions(max);         
      }      
      ArrayList<SearchItem> matchedList=new ArrayList<SearchItem>();
      for (SearchItem si:sortedPickedList) {
         boolean gotOne=false;
         //match title
         if(si.title!=null && si.title.length()>0){
            for(String s:si.title.split("\\s+")){
               if(s.startsWith(search)){
                  matchedList.add(si); 
                  gotOne=true;                      
                  break;
               }
            } 
         }            
         //match url
         if((!gotOne) && si.url!=null && si.url.length()>0){
            for(String s:si.url.split("\\.")){
               if(s.startsWith(search)){
                  matchedList.add(si);
                  break;
               }
            }          
         }                     
         // Checked after each item, so the result never exceeds max when max is at least 1.
         if(matchedList.size()>=max){
            break;
         }
      }
      return matchedList;      
   }

   ArrayList<SearchItem> getTopMostVisitedBookmkarks(int max){   
      ArrayList<SearchItem> matchedList=new ArrayList<SearchItem>();
      for(int i=0; i<max; i++){
         if(i<sortedBookmarkList.size()){
            matchedList.add(sortedBookmarkList.get(i));
         }      
      }
      return matchedList;
   }
      
   /**
    * Applies the same matching rules as getPickedSuggestion to the bookmark snapshot; empty text
    * returns the first max bookmarks instead.
    */
   ArrayList<SearchItem> getBookmarkSuggestions(String search, int max){
      if(search==null || search.length()==0){
         return getTopMostVisitedBookmkarks(max);         
      }      
      ArrayList<SearchItem> matchedList=new ArrayList<SearchItem>();
      for (SearchItem si:sortedBookmarkList) {
         boolean gotOne=false;
         //match title
         if(si.title!=null && si.title.length()>0){
            for(String s:si.title.split("\\s+")){
               if(s.startsWith(search)){
                  matchedList.add(si);
                  gotOne=true;
                  break;
               }
            } 
         }            
         //match url
         if((!gotOne)&& si.url!=null && si.url.length()>0){
            for(String s:si.url.split("\\.")){
               if(s.startsWith(search)){                  
                  matchedList.add(si);
                  break;
               }
            }          
         }                     
         if(matchedList.size()>=max){
            break;
         }
      }
      return matchedList;      
   }

   /**
    * Sends a blocking HTTP request and is called from webSuggestionsAsyncTask. Each suggestion
    * element becomes an item whose title is its first attribute and whose url is null, which the
    * adapter shows as plain search text. Empty or null text returns an empty list without a
    * request.
    */
   ArrayList<SearchItem> getWebSuggestions(String search){
      Log.i("webSearch",search);
      ArrayList<SearchItem> matchList=new ArrayList();
      if(search==null || search.length()==0){
         return matchList;         
      }      
      try{
         URI uri = new URI("https://google.com/complete/search?output=toolbar&q="+URLEncoder.encode(search));
         HttpGet method = new HttpGet(uri);
         Log.i("webSearch",uri.toString());
         HttpClient httpClient = new DefaultHttpClient();
         HttpResponse resp = httpClient.execute(method); 
         HttpEntity entity = resp.getEntity();
         InputStream in = entity.getContent();      
         // A parse error ends parsing silently and keeps whatever suggestions were read before it.
         try{
            XmlPullParser xpp = Xml.newPullParser();
            xpp.setInput(in, null);
            int eventType=xpp.getEventType();
            boolean done=false;
            while (eventType!=XmlPullParser.END_DOCUMENT&& !done){
               switch(eventType){
                  case (XmlPullParser.START_TAG):                     
                     String tagName = xpp.getName();
                     if ("suggestion".equalsIgnoreCase(tagName)){
                        String key=xpp.getAttributeValue(0);
                        // nextText leaves the parser on the element's end tag, so the following
                        // next call continues after that element.
                        String value=xpp.nextText();
                        if(key!=null&&value!=null){
                           Log.i("s",key+", "+value);
                        }
                        matchList.add(new SearchItem(key,null));
                     }
                     break;
                  default:
                     break;
               } //switch
               eventType=xpp.next();
            }//while     
         }catch(Exception e){
         }
         try{
          in.close();
         }catch(IOException e){            
         }
         // Releases the connections; a new client is built for each call.
         httpClient.getConnectionManager().shutdown();
      }catch(Exception e){
         e.printStackTrace();
      }
      Log.i("webSearch",matchList.size()+" returned");      
      return matchList;      
   }

   /**
    * Matches bookmarks in the background using the text current when it runs, then on the UI
    * thread replaces bookmarkSuggestions and rebinds.
    */
   public class bookmarkSuggestionsAsyncTask extends AsyncTask<Void, Void, Void> {
      ArrayList<SearchItem> suggestions=new ArrayList<SearchItem>();

      @Override
      protected void onPreExecute() {            
      }

      @Override
      protected Void doInBackground(Void... params) {                
         suggestions.clear();
         suggestions.addAll(getBookmarkSuggestions(searchString, 3));         
         return null;
      }

      @Override
      protected void onPostExecute(final Void unused) {
         bookmarkSuggestions.clear();
         bookmarkSuggestions.addAll(suggestions);         
         bindListView();
      }
   }

   private void startBookmarkSearch(){
      new bookmarkSuggestionsAsyncTask().execute();    
   }
   
   public class webSuggestionsAsyncTask extends AsyncTask<Void, Void, Void> {
      ArrayList<SearchItem> suggestions=new ArrayList<SearchItem>();
      /**
       * Records the text actually queried so onPostExecute can drop stale results.
       */
      String currentSearchString="";
      @Override
      protected void onPreExecute() {            
      }

      @Override
      protected Void doInBackground(Void... params) {                
         suggestions.clear();
         currentSearchString=searchString.toString();
         suggestions.addAll(getWebSuggestions(currentSearchString));         
         return null;
      }

      @Override
      protected void onPostExecute(final Void unused) {
         webSuggestions.clear();
         // Keeps results only if the current text still contains the queried text. Example:
         // queried ab and the text is now abc, so the results are shown; if the text is now a,
         // they are dropped and the list rebinds without web items.
         if(searchString.contains(currentSearchString)){
            webSuggestions.addAll(suggestions);
         }         
         bindListView();
      }
   }

   private void startWebSearch(){
      new webSuggestionsAsyncTask().execute();    
   }
   
   /**
    * True when some entry has the same non-null title and the same url, where two null urls count
    * as equal; used to drop repeats across sources.
    */
   private boolean findMatch(ArrayList<SearchItem> siList, SearchItem si){
      for (SearchItem s:siList){
         if((s.title!=null)&&(s.title.equals(si.title))){
            if((s.url==null&&si.url==null)||(s.url!=null)&&(s.url.equals(si.url))){
               return true;
            }
         }
      }
      return false;
   }
   /**
    * Round-robin merge: for each index it takes the picked item, then the bookmark and web items
    * at that index unless already present. Picked items are not checked for repeats. The loop
    * stops once more than ten items are gathered.
    */
   private void bindListView(){      
      suggestions.clear();
      Log.i("bindListView",suggestions.size()+"before");
      for(int i=0; i<10; i++){
         if(i<pickedSuggestions.size()){
            suggestions.add(pickedSuggestions.get(i));
         }
         if(i<bookmarkSuggestions.size()&&!findMatch(suggestions,bookmarkSuggestions.get(i))){
            suggestions.add(bookmarkSuggestions.get(i));
         }
         if(i<webSuggestions.size()&&!findMatch(suggestions,webSuggestions.get(i))){
            suggestions.add(webSuggestions.get(i));
         }
         if(suggestions.size()>10){
            break;
         }
      }
      Log.i("bindListView",suggestions.size()+"after");
      // The adapter and the click handler both use the suggestions list itself, so a row position
      // indexes straight into suggestions.
      searchItemListAdapter adaptor=new searchItemListAdapter(context,R.layout.search_item, suggestions);
      ListView listViewSearch=V.getInstance(context).listViewSearch;
      listViewSearch.setAdapter(adaptor);
      listViewSearch.setDrawSelectorOnTop(false);
      listViewSearch.setVerticalScrollBarEnabled(true);   
      listViewSearch.setOnItemClickListener(new AdapterView.OnItemClickListener(){            
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id){
            try{
               SearchItem si=suggestions.get(position);
               Toast.makeText(context, "Clicl"+si.title, Toast.LENGTH_SHORT).show();
               // Only updates picked weights and does not rebuild the shown list; any exception
               // from these steps is ignored.
               insertOrUpdatePickedSuggestion(si);
            }catch(Exception e){               
            }
         }         
      });
   }
   /**
    * Renders each SearchItem as a row with its title, an optional url and an icon chosen by
    * whether a url is present.
    */
   public class searchItemListAdapter extends ArrayAdapter<SearchItem> {
      private ArrayList<SearchItem> items;

      public searchItemListAdapter(Context context, int textViewResourceId, ArrayList<SearchItem> items) {
         super(context, textViewResourceId, items);
         this.items = items;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         View v = convertView;
         // Reuses a recycled row when one is given and inflates the layout only otherwise.
         if (v == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.search_item, null);
         }         
         SearchItem b = items.get(position);
         if (b != null) {
            TextView tt = (TextView) v.findViewById(R.id.TextViewSearchItemTitle);
            TextView tu = (TextView) v.findViewById(R.id.TextViewSearchItemUrl);
            ImageView iv = (ImageView) v.findViewById(R.id.ImageViewSearchItemIcon);
            tt.setText(b.title);
            // Items without a url, such as web completions, get the search-text icon and a hidden
            // url line.
            if(b.url==null||b.url.length()==0){
               iv.setImageResource(R.drawable.search_text);
               tu.setVisibility(View.GONE);
            }else{
               iv.setImageResource(R.drawable.search_url);
               tu.setText(b.url);
               tu.setVisibility(View.VISIBLE);
            }
         }
         return v;
      }
   }   

   
}
