/*
 * Keeps the signed-in user's name, token, password and IMEI in the SharedPreferences file named
 * SHARE_NAME plus GameBoxUtil.platformId, each under a fixed key. Each method either checks
 * sharedpreferencesSave.savePreToSDcard itself or delegates to getString, which does; when the
 * check fails, the method skips its work or returns a fallback. addUser and addUserInfo store
 * values after DESUtils.encrypt, while changeUser stores the name as given and clears the token.
 * The getters return the stored strings without any DESUtils call. deletCurrentToken removes the
 * token only when the stored name matches the given one.
 */
package com.caldavel.sdk.share;

import android.content.Context;
import android.content.SharedPreferences;

import com.caldavel.sdk.model.Bean;
import com.caldavel.sdk.utils.DESUtils;
import com.caldavel.sdk.utils.GameBoxUtil;
import com.caldavel.sdk.utils.sharedpreferencesSave;

/***
 * 当前用户登录信息
 *
 */
public class Current {
	/**
	 * platformId is read and appended on every call, so each method builds the file name afresh.
	 */
	public final static String SHARE_NAME = "com.caldavel.sdk.qpsdk";
	public static final String KEY_USER_NAME = "COM.QIPA.SDK.SHARE.KEY_USER_NAME";
	/***用户令牌**/
	public static final String KEY_USER_TOKEN = "COM.QIPA.SDK.SHARE.KEY_USER_TOKEN";
	/***用户密码**/
	public static final String KEY_USER_PASSWORD="COM.QIPA.SDK.SHARE.KEY_USER_PASSWORD";
	/***IMIE**/
	public static final String KEY_USER_IMIE="COM.QIPA.SDK.SHARE.KEY_USER_IMIE";



	 /**
	  * Only String, Boolean, Integer, Long and Float values are written. Any other type, including
	  * null, leaves the file untouched, although commit still runs.
	  */
	 public static void putObject(Context context,String key,Object obj){
			if(sharedpreferencesSave.savePreToSDcard(context)){
				SharedPreferences preferences =context.getSharedPreferences(SHARE_NAME+GameBoxUtil.platformId, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor=preferences.edit();
				if (obj instanceof String) {
					editor.putString(key, obj.toString());
				} else if (obj instanceof Boolean) {
					editor.putBoolean(key, (Boolean) obj);
				} else if (obj instanceof Integer) {
					editor.putInt(key, (Integer) obj);
				} else if (obj instanceof Long) {
					editor.putLong(key, (Long) obj);
				} else if (obj instanceof Float) {
					editor.putFloat(key, (Float) obj);
				}
				editor.commit();
			}
		}
	 
	   /**
	    * Calls GameBoxUtil.checkGameBox before building the file name from platformId, which
	    * getToken does not do. It returns "" both for an absent token and for a failed guard.
	    */
	   public static String get_token(Context context){
           String result="";
           if(sharedpreferencesSave.savePreToSDcard(context)){
        	   GameBoxUtil.checkGameBox(context);
        	   SharedPreferences preferences =context.getSharedPreferences(SHARE_NAME+GameBoxUtil.platformId, Context.MODE_PRIVATE);
        	   result=preferences.getString(KEY_USER_TOKEN, "");
           } 
           return result;
     }
	   /**
	    * Delegates to the two-argument getString, so a missing name and a failed guard both give
	    * "".
	    */
	   public static String get_name(Context context){
          return getString( context, KEY_USER_NAME);
    
     }
	   public static String get_pass(Context context){
           return getString( context, KEY_USER_PASSWORD);       
     }

		public static boolean contains(Context context, String key) {
			boolean result =false;
			if(sharedpreferencesSave.savePreToSDcard(context)){
				SharedPreferences preferences =context.getSharedPreferences(SHARE_NAME+GameBoxUtil.platformId, Context.MODE_PRIVATE);
				result = preferences.contains(key);
			}
			return result;			
		}
	
		public static void clearKey(Context context,String key){
			if(sharedpreferencesSave.savePreToSDcard(context)){
				SharedPreferences preferences =context.getSharedPreferences(SHARE_NAME+GameBoxUtil.platformId, Context.MODE_PRIVATE);	
				preferences.edit().remove(key).commit();
			}	
		} 

		/**
		 * Uses "" for both a missing key and a failed guard. The three-argument form instead
		 * returns null when the guard fails.
		 */
		public static String getString(Context context,String key){
			if(sharedpreferencesSave.savePreToSDcard(context)){
				SharedPreferences preferences =context.getSharedPreferences(SHARE_NAME+GameBoxUtil.platformId, Context.MODE_PRIVATE);	
				
				return preferences.getString(key, "");
			}
			else{
				return "";
			}
			
		};
		
		/**
		 * defaultString applies only to an absent key in a readable file; when the guard fails,
		 * the result is null.
		 */
		public static String getString(Context context,String key,String defaultString){
			if(sharedpreferencesSave.savePreToSDcard(context)){
				SharedPreferences preferences =context.getSharedPreferences(SHARE_NAME+GameBoxUtil.platformId, Context.MODE_PRIVATE);	
				return preferences.getString(key, defaultString);
			}
			else{
				return null;
			}
			
		};
		
		public static boolean getBoolean(Context context,String key){
			boolean result=false;	
			if(sharedpreferencesSave.savePreToSDcard(context)){
				SharedPreferences preferences =context.getSharedPreferences(SHARE_NAME+GameBoxUtil.platformId, Context.MODE_PRIVATE);	
				result=preferences.getBoolean(key, false);
			}
			return result;
		};
		
		/**
		 * Both a missing key and a failed guard give 0. A key stored with another type makes
		 * getInt throw ClassCastException.
		 */
		public static int getInt(Context context,String key){
			int i=0;
			if(sharedpreferencesSave.savePreToSDcard(context)){
				SharedPreferences preferences =context.getSharedPreferences(SHARE_NAME+GameBoxUtil.platformId, Context.MODE_PRIVATE);	
				i=preferences.getInt(key, 0);
			}
			
			return i;
		};
		
		public static long getLong(Context context,String key){
			long l=0;
			if(sharedpreferencesSave.savePreToSDcard(context)){
				SharedPreferences preferences = context.getSharedPreferences(SHARE_NAME+GameBoxUtil.platformId, Context.MODE_PRIVATE);	
				l=preferences.getLong(key, 0l);
			}
			return l;
		};
		

	     /**
	      * True only when the key exists and holds a non-empty String. For example, after
	      * changeUser removes the token, hasValue(KEY_USER_TOKEN) is false. A non-String value
	      * makes getString throw instead of returning false.
	      */
	     public static boolean hasValue(Context context,String key){
				boolean result =false;
				if(sharedpreferencesSave.savePreToSDcard(context)){
					SharedPreferences preferences = context.getSharedPreferences(SHARE_NAME+GameBoxUtil.platformId, Context.MODE_PRIVATE);
					if(!preferences.contains(key)||preferences.getString(key, "").length()==0){
						return result;
					}
					result=true;
				}				
				return  result;
               };
                /**
                 * Name and token each pass through DESUtils.encrypt and are committed in separate
                 * edits. If the second commit fails, the new name can sit beside the earlier
                 * token.
                 */
                public static void addUser(Context context, String userName, String Token) {
			if(sharedpreferencesSave.savePreToSDcard(context)){
			      SharedPreferences preferences = context.getSharedPreferences(SHARE_NAME+GameBoxUtil.platformId, Context.MODE_PRIVATE);
			      preferences.edit().putString(KEY_USER_NAME,DESUtils.encrypt(userName)).commit();
			      preferences.edit().putString(KEY_USER_TOKEN, DESUtils.encrypt(Token)).commit();
			}
		}
               /**
                * A null PassWord skips the password write, so an older password stays in place.
                * For example, addUserInfo(t, n, "p1") followed by addUserInfo(t2, n2, null) still
                * leaves the p1 entry. The IMEI from Bean.getImei is stored as returned, without
                * DESUtils.
                */
               public static void addUserInfo(Context context,String token,String Name,String PassWord) {
         		  if(sharedpreferencesSave.savePreToSDcard(context)){
              	   SharedPreferences preferences = context.getSharedPreferences(SHARE_NAME+GameBoxUtil.platformId, Context.MODE_PRIVATE);
              	   preferences.edit().putString(KEY_USER_NAME,DESUtils.encrypt(Name)).commit();
                   preferences.edit().putString(KEY_USER_TOKEN,DESUtils.encrypt(token)).commit();
                   if(PassWord != null){
                	   preferences.edit().putString(KEY_USER_PASSWORD,DESUtils.encrypt(PassWord)).commit();
                   }

                   preferences.edit().putString(KEY_USER_IMIE,Bean.getImei(context) ).commit();
       		    }
         	  }
                /**
                 * Writes userName as passed, with no DESUtils step, and then removes the token.
                 * After that, getToken and get_token return "" until a new token is stored.
                 */
                public static void changeUser(Context context,String userName) {
              	if(sharedpreferencesSave.savePreToSDcard(context)){
             	   SharedPreferences preferences = context.getSharedPreferences(SHARE_NAME+GameBoxUtil.platformId, Context.MODE_PRIVATE);
                   preferences.edit().putString(KEY_USER_NAME,userName).commit();
                   preferences.edit().remove(Current.KEY_USER_TOKEN).commit();
          	    }
              }
		/**
		 * Returns the name in its stored form. After addUser or addUserInfo that is the
		 * DESUtils.encrypt output; after changeUser it is the plain argument. A failed guard gives
		 * null.
		 */
		public static String getUser(Context context){
			if(sharedpreferencesSave.savePreToSDcard(context)){
				SharedPreferences preferences =context.getSharedPreferences(SHARE_NAME+GameBoxUtil.platformId, Context.MODE_PRIVATE);	
                return preferences.getString(Current.KEY_USER_NAME, "");	
			}
			return null;
     	}
		/**
		 * Reads the same key as get_token, but without calling checkGameBox first. A failed guard
		 * gives "", not null.
		 */
		public static String getToken(Context context){
			if(sharedpreferencesSave.savePreToSDcard(context)){
				SharedPreferences preferences =context.getSharedPreferences(SHARE_NAME+GameBoxUtil.platformId, Context.MODE_PRIVATE);	
				return preferences.getString(Current.KEY_USER_TOKEN, "");	
			}
			return "";
			
		}
		/**
		 * Returns "" when no password is stored and null when the guard fails.
		 */
		public static String getPassWord(Context context){
			if(sharedpreferencesSave.savePreToSDcard(context)){
				SharedPreferences preferences =context.getSharedPreferences(SHARE_NAME+GameBoxUtil.platformId, Context.MODE_PRIVATE);	
				return preferences.getString(Current.KEY_USER_PASSWORD, "");	
			}
			return null;
		}

		/**
		 * Clears name, token and password but leaves KEY_USER_IMIE in place. Which keys are
		 * removed does not depend on Name or PassWord.
		 */
		public static void deletCurrentUser(Context context, String Name,String PassWord) {
			if(sharedpreferencesSave.savePreToSDcard(context)){
				SharedPreferences preferences = context.getSharedPreferences(
							SHARE_NAME+GameBoxUtil.platformId, Context.MODE_PRIVATE);
				preferences.edit().remove(KEY_USER_NAME).commit();
				preferences.edit().remove(KEY_USER_TOKEN).commit();
				preferences.edit().remove(KEY_USER_PASSWORD).commit();
			}
		}
		/**
		 * Makes the same three removals as the overload above, each in its own commit.
		 */
		public static void deletCurrentUser(Context context) {
					if(sharedpreferencesSave.savePreToSDcard(context)){
					SharedPreferences preferences = context.getSharedPreferences(
								SHARE_NAME+GameBoxUtil.platformId, Context.MODE_PRIVATE);
					preferences.edit().remove(KEY_USER_NAME).commit();
					preferences.edit().remove(KEY_USER_TOKEN).commit();
					preferences.edit().remove(KEY_USER_PASSWORD).commit();
				}
		}
		/**
		 * The stored name defaults to "", so equals never sees null, and a null userName never
		 * matches. The comparison uses the stored string, so userName must be in the form it was
		 * saved in: DESUtils.encrypt output after addUser or addUserInfo, and the plain name after
		 * changeUser.
		 */
		public static void deletCurrentToken(Context context, String userName) {
			if(sharedpreferencesSave.savePreToSDcard(context)){
			      SharedPreferences preferences = context.getSharedPreferences(
						SHARE_NAME+GameBoxUtil.platformId, Context.MODE_PRIVATE);
			      String tempName=	preferences.getString(KEY_USER_NAME, "");
			      if(tempName.equals(userName)){
				      preferences.edit().remove(KEY_USER_TOKEN).commit();          	    	  
			      }
			}
		}
}
