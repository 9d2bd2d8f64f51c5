/*
 * Holds one suggestion: a title, an optional url that is null for plain search text, and a ranking
 * weight that starts at zero unless given.
 */
package sui.mRelease;

public class SearchItem {
   public String title;
   public String url;
   public double weight;
   public SearchItem(String t, String u){
      weight=0;
      title=t;
      url=u;
   }
   public SearchItem(String t, String u, double w){
      title=t;
      url=u;
      weight=w;
   }
   @Override
   public String toString(){
      return("" + title+"\n"+weight+"\n"+((url==null)?"":url));
   }
}
