/*
 * Builds request parameter maps for a book-store server, one static method per request type. Each
 * call returns a fresh raw HashMap of string keys and values, with no state shared between calls.
 * In most maps the "a" key names the server action and "ver" carries the client version. Most
 * builders turn a null clientVersion into an empty string, and int arguments are converted to
 * decimal text. A few builders log the assembled values before returning.
 */
package com.caldelor.read.market.params;

import com.caldelor.android.entity.Book;
import com.caldelor.android.utils.LogUtil;
import com.caldelor.read.market.model.Comment;
import com.caldelor.read.market.model.Feedback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParamsMapUtil {

	/**
	 * Only the action and version are sent; the category builder below uses the same books action
	 * with paging keys added.
	 */
	public static Map getBookListParams(String clientVersion){
		Map m = new HashMap();
		m.put("a","books");
		m.put("ver",clientVersion==null?"":clientVersion);

		return m;
	}
	
    /**
     * Paging and category ids go as decimal text: p=2, psize=20 and cid=5 become "2", "20" and
     * "5".
     */
    public static Map getBookCategoryParams(int p,int psize,int cid,String clientVersion){
		Map m = new HashMap();
		m.put("p",String.valueOf(p));
		m.put("psize",String.valueOf(psize));
		m.put("cid",String.valueOf(cid));
		m.put("a","books");
		m.put("ver",clientVersion==null?"":clientVersion);
		return m;
	}
    
    /**
     * The int named cid is sent under the key type, not cid, together with the push action.
     */
    public static Map getPushParams(int p,int psize,int cid,String clientVersion){
		Map m = new HashMap();
		m.put("p",String.valueOf(p));
		m.put("psize",String.valueOf(psize));
		m.put("type",String.valueOf(cid));
		m.put("a","push");
		m.put("ver",clientVersion==null?"":clientVersion);
		return m;
	}

    /**
     * Same paging keys as the category list, with topid choosing which ranking to page through.
     */
    public static Map getRankingParams(int p,int psize,int topid,String clientVersion){
		Map m = new HashMap();
		m.put("p",String.valueOf(p));
		m.put("psize",String.valueOf(psize));
		m.put("topid",String.valueOf(topid));
		m.put("a","ranking");
		m.put("ver",clientVersion==null?"":clientVersion);
		return m;
	}
    
    /**
     * Ranking action with no paging or topid keys.
     */
    public static Map getRankingDefaultParams(String clientVersion){
		Map m = new HashMap();
		m.put("a","ranking");
		m.put("ver",clientVersion==null?"":clientVersion);
		return m;
	}
    
    public static Map getBookshopParams(String clientVersion){
		Map m = new HashMap();
		m.put("a","bookshop");
		m.put("ver",clientVersion==null?"":clientVersion);
		return m;
	}
    
    /**
     * The search key is stored as given, so a null key stays a null value in the map rather than
     * the text "null".
     */
    public static Map getSearchParams(int p,int psize,String key,String clientVersion){
		Map m = new HashMap();
		m.put("p",String.valueOf(p));
		m.put("psize",String.valueOf(psize));
		m.put("key",key);
		m.put("a","so");
		m.put("ver",clientVersion==null?"":clientVersion);
		return m;
	}
    
    public static Map getTagBooksParams(int p,int psize,String tagname,String clientVersion){
		Map m = new HashMap();
		m.put("p",String.valueOf(p));
		m.put("psize",String.valueOf(psize));
		m.put("tagname",tagname);
		m.put("a","tag");
		m.put("ver",clientVersion==null?"":clientVersion);
		return m;
	}
    
    public static Map getTagListParams(String clientVersion){
		Map m = new HashMap();
		m.put("a","tag");
		m.put("ver",clientVersion==null?"":clientVersion);
		return m;
	}
    
    /**
     * length is sent as decimal text next to the book id for the show action.
     */
    public static Map getBookShowParams(int id,int length,String clientVersion){
		Map m = new HashMap();
		m.put("id",String.valueOf(id));
		m.put("a","show");
		m.put("length",String.valueOf(length));
		m.put("ver",clientVersion==null?"":clientVersion);
		return m;
	}
    
    /**
     * username is stored as given, so a null username stays a null map value.
     */
    public static Map getChapterParams(int id,String username,String clientVersion){
		Map m = new HashMap();
		m.put("username",username);
		m.put("a","chapter");
		m.put("id",String.valueOf(id));
		m.put("ver",clientVersion==null?"":clientVersion);
		return m;
	}
    
    /**
     * String.valueOf turns a null username or password into the text "null", while imei and
     * partnerid keep null values as they are.
     */
    public static Map getLoginParams(String username,String password,String imei,String partnerid,String clientVersion){
		Map m = new HashMap();
		m.put("username",String.valueOf(username));
		m.put("password",String.valueOf(password));
		m.put("imei",imei);
		m.put("partnerid",partnerid);
		m.put("a","login");
		m.put("ver",clientVersion==null?"":clientVersion);
		return m;
	}
    
    /**
     * Registration keyed by the IMSI. The IMSI is logged before the action and version are added.
     */
    public static Map getRegisterByImsiParams(String imsi,String imei,String partnerid,String clientVersion){
    	Map m = new HashMap();
		m.put("imsi",imsi);
		m.put("imei",imei);
		m.put("partnerid",partnerid);
		
		LogUtil.log("getRegisterByImsiParamsMap:imsi第一次请求:"+imsi);
		
		m.put("a","reg");
		m.put("ver",clientVersion==null?"":clientVersion);
		return m;
	}
    
    /**
     * Same reg action as the IMSI builder, with username added to the identity keys.
     */
    public static Map getRegisterParams(String imsi,String username,String imei,String partnerid,String clientVersion){
		Map m = new HashMap();
		m.put("username",username);
		m.put("imsi",imsi);
		m.put("imei",imei);
		m.put("partnerid",partnerid);
		m.put("a","reg");
		m.put("ver",clientVersion==null?"":clientVersion);
		return m;
	}
    
    /**
     * Every identity value passes through String.valueOf, so any null argument arrives as the text
     * "null" instead of a null value.
     */
    public static Map getRegisterByUsernameParams(String username,String verify,String imei,String partnerid,String clientVersion){
		Map m = new HashMap();
		m.put("username",String.valueOf(username));
		m.put("verify",String.valueOf(verify));
		m.put("imei",String.valueOf(imei));
		m.put("partnerid",String.valueOf(partnerid));
		m.put("a","reg");
		m.put("ver",clientVersion==null?"":clientVersion);
		return m;
	}
    
    /**
     * Only the username, converted with String.valueOf, is sent with the verify action.
     */
    public static Map getVerifyParams(String username,String clientVersion){
		Map m = new HashMap();
		m.put("username",String.valueOf(username));
		m.put("a","verify");
		m.put("ver",clientVersion==null?"":clientVersion);
		return m;
	}
    
    public static Map getUserInfoParams(String username,String clientVersion){
		Map m = new HashMap();
		m.put("username",String.valueOf(username));
		m.put("a","userinfo");
		m.put("ver",clientVersion==null?"":clientVersion);
		return m;
	}
    
    /**
     * Book and chapter ids go under id and cid. StringBuilder.append gives the same decimal text
     * as String.valueOf, e.g. bookId 42 becomes "42".
     */
    public static Map getCheckOrderParams(String username, int bookId,int chapterId, String clientVersion){
		Map m = new HashMap();
		m.put("a", "checkorder");
		m.put("username", String.valueOf(username));
		m.put("id", new StringBuilder().append(bookId).toString());
		m.put("cid", new StringBuilder().append(chapterId).toString());
		m.put("ver",clientVersion==null?"":clientVersion);		
		return m;
	} 
    
    /**
     * Comments are paged by p and psize for the book given as bookid.
     */
    public static Map getCommentListParams(int p,int psize,int bookid,String clientVersion){
		Map m = new HashMap();
		m.put("a","listcomment");
		m.put("ver",clientVersion==null?"":clientVersion);
		m.put("p",String.valueOf(p));
		m.put("psize",String.valueOf(psize));
		m.put("bookid", new StringBuilder().append(bookid).toString());
		return m;
	}
    
    /**
     * chapterid is already text and passes through unchanged, while bookid is converted to decimal
     * text.
     */
    public static Map getContentParams(int bookid, String chapterid,String username, String clientVersion){
		Map m = new HashMap();
		m.put("a", "conntent");
		m.put("chapterid", chapterid);
		m.put("username", username);
		m.put("ver", clientVersion==null?"":clientVersion);
		m.put("bookid", new StringBuilder().append(bookid).toString());
		return m;
	} 
    
    /**
     * Sets no "a" key. Only the comment's user name, text and book id are sent, plus the version.
     */
    public static Map getCommentSubmitParams(Comment cm, String clientVersion){
		Map m = new HashMap();
		m.put("username", cm.getUserName());
		m.put("content", cm.getContent());
		m.put("bookid", new StringBuilder().append(cm.getBookId()).toString());
		m.put("ver",clientVersion==null?"":clientVersion);
		return m;
	} 
    
    /**
     * Feedback text goes under msg. As in the comment builder, no "a" key is set.
     */
    public static Map getMessageParams(Feedback feedback, String clientVersion){
		Map m = new HashMap();
		m.put("username", feedback.getUserName());
		m.put("msg", feedback.getContent());
		m.put("ver",clientVersion==null?"":clientVersion);
		return m;
	} 
    
    /**
     * User name, new password and verify value are stored as given, so nulls stay null map values.
     */
    public static Map getUpdatePasswordParams(String userName, String password, String verify, String clientVersion){
		Map m = new HashMap();
		m.put("a", "uppassword");
		m.put("username", userName);
		m.put("password", password);
		m.put("verify", verify);
		m.put("ver",clientVersion==null?"":clientVersion);
		return m;
	} 
    
    public static Map getUserPayListParams(String userName, String clientVersion){
		Map m = new HashMap();
		m.put("a", "userpaylist");
		m.put("username", userName);
		m.put("ver",clientVersion==null?"":clientVersion);
		return m;
	}
    
	public static Map getOrderParams(String userName, String clientVersion){
		Map m = new HashMap();

		m.put("a", "order");
		m.put("username", userName);
		m.put("ver",clientVersion==null?"":clientVersion);
		return m;
	}
	
	/**
	 * Joins ids and last chapters in list order into two parallel comma lists, so the n-th entries
	 * pair up. Books with ids 3 and 7 and last chapters 10 and 25 give id "3,7" and chapternum
	 * "10,25".
	 */
	public static Map getUpdateChaptersParams(List<Book> books, String clientVersion){
		String bookIds = "";
		StringBuffer bufferId = new StringBuffer();
		StringBuffer bufferNum = new StringBuffer();
		
		String lastChapters = "";
		for (Book b : books) {
			bufferId.append(b.getId() + ",");
			bufferNum.append(b.getLastChapter() + ",");
		}
		String idsTmp = bufferId.toString();
		String numTmp = bufferNum.toString();
		// Drops the trailing comma; an empty list leaves both empty. A null list throws in the loop above.
		bookIds = idsTmp.substring(0, Math.max(0, idsTmp.lastIndexOf(","))) ;
		lastChapters = numTmp.substring(0, Math.max(0, numTmp.lastIndexOf(",")));
		LogUtil.log("ParamsMapUtil:getUpdateChapters:booIds="+bookIds);
		LogUtil.log("ParamsMapUtil:getUpdateChapters:lastChapters="+lastChapters);
		
		Map m = new HashMap();
		m.put("a", "chaptermore");
		m.put("id", bookIds);
		m.put("chapternum", lastChapters);
		m.put("ver",clientVersion==null?"":clientVersion);
		return m;
	}

    /**
     * A null partnerid is appended by StringBuilder as the text "null".
     */
    public static Map getVersionParams(String partnerid, String clientVersion){
		Map m = new HashMap();
		m.put("a", "ver");
		m.put("partnerid", new StringBuilder().append(partnerid).toString());
		m.put("ver",clientVersion==null?"":clientVersion);
		return m;
	}
    
    public static Map getBookcaseParams(String clientVersion){
		Map m = new HashMap();
		m.put("a", "bookcase");
		m.put("ver",clientVersion==null?"":clientVersion);
		return m;
	}
    
    public static Map getForgetPasswordParams(String username, String clientVersion){
    	Map m = new HashMap();
		m.put("username", String.valueOf(username));
		m.put("a", "forgetpassword");
		m.put("ver",clientVersion==null?"":clientVersion);
		return m;
	}

    
	/**
	 * Device profile for the index action. Every argument is stored as given, and ver is always
	 * empty because no version is passed in.
	 */
	public static Map getIndexParams(String imei, String mac, String place, String version, String system,String ua, String cpu,
			String memory, String partnerid, String imsi,String beizhu, String open) {
		Map m = new HashMap();
		m.put("a", "index");
		m.put("imei", imei);
		m.put("mac", mac);
		m.put("place", place);
		m.put("version", version);
		m.put("system", system);
		m.put("ua", ua);
		m.put("cpu", cpu);
		m.put("memory", memory);
		m.put("partnerid", partnerid);
		m.put("imsi", imsi);
		m.put("beizhu", beizhu);
		m.put("open", open);
		m.put("ver","");
		return m;
	}
	
	/**
	 * Sets no "a" key and sends ver empty. total_fee and out_trade_no are stored unchanged as
	 * strings.
	 */
	public static Map getOrderPayParams(String username, String partnerid, String imei, String subject, String total_fee, String out_trade_no) {
		Map m = new HashMap();
		m.put("uesrname",username);
		m.put("partnerid",partnerid);
		m.put("imei",imei);
		m.put("subject",subject);
		m.put("total_fee",total_fee);
		m.put("out_trade_no",out_trade_no);
		m.put("ver","");
		return m;
	}

	/**
	 * The int named discount is sent under the key currency, beside the book id under id.
	 */
	public static Map getPaymentDownloadParams(String userName, int bookId,int discount) {
		Map m = new HashMap();

		m.put("a","newpaymentdownload");
		m.put("username", userName);
		m.put("id", new StringBuilder().append(bookId).toString());
		m.put("currency", new StringBuilder().append(discount).toString());
		m.put("ver","");
		return m;
	}

	/**
	 * The boolean isSubscripte is sent as "1" or "0". A null userName is appended as the text
	 * "null".
	 */
	public static Map getPayOrderMoreParams(int isCooperate, String userName,int bookId,int discount,int startChapter, int endChapter, boolean isSubscripte) {
		Map m = new HashMap();

		m.put("a","newpayordermore");
		m.put("id", new StringBuilder().append(bookId).toString());
		m.put("iscooperate", new StringBuilder().append(isCooperate).toString());
		m.put("username", new StringBuilder().append(userName).toString());
		m.put("currency", new StringBuilder().append(discount).toString());
		m.put("startchapter", new StringBuilder().append(startChapter).toString());
		m.put("endchapter", new StringBuilder().append(endChapter).toString());

		if (isSubscripte) {
			m.put("issubscription", "1");
		} else {
			m.put("issubscription", "0");
		}
		// The logged map does not yet include ver, which is added on the next line.
		LogUtil.log("章节下载及自动续订getPayChapterParamsMap=" + m);
		m.put("ver","");
		return m;
	}

	/**
	 * end is sent as chapternum. Unlike the pay builder above, this one logs the map after ver has
	 * been added.
	 */
	public static Map getCheckOrderMoreParams(int end, String userName, int bookId) {
		Map m = new HashMap();

		m.put("a","checkordermore");
		m.put("username", userName);
		m.put("id", new StringBuilder().append(bookId).toString());
		m.put("chapternum", new StringBuilder().append(end).toString());
		m.put("ver","");
		LogUtil.log("getCheckordermoreParamsMap=" + m);
		return m;
	}
	
	/**
	 * Software list paged by psize and p, both as decimal text, with the user name stored as
	 * given.
	 */
	public static Map getSoftwareParams(String userName, int psize,int p) {
		Map m = new HashMap();

		m.put("a", "software");
		m.put("psize", new StringBuilder().append(psize).toString());
		m.put("p", new StringBuilder().append(p).toString());
		m.put("username", userName);
		m.put("ver","");
		return m;
	}
	
	/**
	 * The software id goes under id for the softwarepay action.
	 */
	public static Map getSoftwarePayParams(String userName, int softwareId) {
		Map m = new HashMap();
		m.put("a", "softwarepay"); 
		m.put("id", new StringBuilder().append(softwareId).toString());
		m.put("username", userName);
		m.put("ver","");
		return m ;
	}
   
   /**
    * Takes no arguments and always returns the same two entries.
    */
   public static Map getDiscountListParams(){
	   Map m = new HashMap();
	   m.put("a", "dislist");
	   m.put("ver", "");
	   return m;
   }
   
   /**
    * eid picks the event list, and p and psize page through it.
    */
   public static Map getEventsListParams(int p,int psize,int eid,String clientVersion){
		Map m = new HashMap();
		m.put("psize",String.valueOf(psize));
		m.put("eid", String.valueOf(eid));
		m.put("p",String.valueOf(p));
		m.put("a","ventslist");
		m.put("ver","");
		return m;
	}
   
   /**
    * The int discount is sent under the key discount here, while the download and order builders
    * send it under currency.
    */
   public static Map getDiscountListMoreParams(int p,int psize,int discount,String clientVersion){
	    Map m = new HashMap();
		m.put("p",String.valueOf(p));
		m.put("psize",String.valueOf(psize));
		m.put("discount", String.valueOf(discount));
		m.put("a","dislistmore");
		m.put("ver","");
		return m;
	}
   
   /**
    * Card number, user name and device ids are stored as given for the currencyup action.
    */
   public static Map getCurrencyUpParams(String partnerid,String username,String cardnum,String imei,String clientVersion){
	    Map m = new HashMap();
		m.put("a","currencyup");
		
        m.put("cardnum", cardnum);
        m.put("username", username);
		m.put("imei",imei);
		m.put("partnerid", partnerid);
		m.put("ver","");
		return m;
	}
   
   /**
    * clientVersion is stored without the null-to-empty step used elsewhere, so a null version
    * stays a null map value.
    */
   public static Map getBookMsgParams(String clientVersion){
	    Map m = new HashMap();
	    m.put("a","bookmsg");
	    m.put("ver",clientVersion);
	    return m;
   }
   
}
