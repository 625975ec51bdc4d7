/*
 * Reads and writes one SharedPreferences file whose name is USER_NAME followed by
 * GameBoxUtil.platformId, so each platformId value has its own store. Every method first calls
 * sharedpreferencesSave.savePreToSDcard; when that returns false, a writer does nothing and a
 * reader returns a fallback. The same file also serves as a saved-account list. The three-argument
 * addUser stores name-to-token entries, deletUser and deletToken remove or blank them, and
 * getUsers turns every key in the file into a SimpleUser. The robot overload of addUser also
 * passes its pair to Info.addRobot.
 */
package com.caldavel.sdk.share;

import android.content.Context;
import android.content.SharedPreferences;

import com.caldavel.sdk.model.SimpleUser;
import com.caldavel.sdk.utils.DESUtils;
import com.caldavel.sdk.utils.GameBoxUtil;
import com.caldavel.sdk.utils.sharedpreferencesSave;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Account {

	/**
	 * This is only a prefix. platformId is appended at every call, so changing either one sends
	 * all reads and writes to a different file.
	 */
	private final static String USER_NAME = "com.caldavel.sdk.qpsdk_users";
	public static final String KEY_USER_NAME = "com.caldavel.sdk.share.KEY_USER_NAME";
	/***用户令牌**/
	public static final String KEY_USER_TOKEN = "com.caldavel.sdk.share.KEY_USER_TOKEN";

	 /**
	  * Writes obj with the editor method that matches its boxed type. Any other type, including
	  * null, matches no branch, so commit runs with nothing changed.
	  */
	 public static void putObject(Context context,String key,Object obj){
			if(sharedpreferencesSave.savePreToSDcard(context)){
				SharedPreferences preferences =context.getSharedPreferences(
						USER_NAME+GameBoxUtil.platformId, Context.MODE_PRIVATE);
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
		 * Returns false both when the key is absent and when savePreToSDcard fails, so callers
		 * can't tell the two cases apart.
		 */
		public static boolean contains(Context context, String key) {
			boolean result =false;
			if(sharedpreferencesSave.savePreToSDcard(context)){
				SharedPreferences preferences =context.getSharedPreferences(
						USER_NAME+GameBoxUtil.platformId, Context.MODE_PRIVATE);
				result = preferences.contains(key);
			}
			return result;			
		}
	
		public static void clearKey(Context context,String key){
			if(sharedpreferencesSave.savePreToSDcard(context)){
				SharedPreferences preferences =context.getSharedPreferences(
						USER_NAME+GameBoxUtil.platformId, Context.MODE_PRIVATE);	
				preferences.edit().remove(key).commit();
			}	
		} 

		/**
		 * A missing key gives "unknown", while a failed savePreToSDcard gives null, so callers
		 * must check for both.
		 */
		public static String getString(Context context,String key){
			if(sharedpreferencesSave.savePreToSDcard(context)){
				SharedPreferences preferences =context.getSharedPreferences(USER_NAME+GameBoxUtil.platformId, Context.MODE_PRIVATE);	
				
				return preferences.getString(key, "unknown");
			}
			else{
				return null;
			}
			
		};
		
		/**
		 * defaultString is returned only for an absent key in a readable file; if the guard fails,
		 * the result is null.
		 */
		public static String getString(Context context,String key,String defaultString){
			if(sharedpreferencesSave.savePreToSDcard(context)){
				SharedPreferences preferences =context.getSharedPreferences(USER_NAME+GameBoxUtil.platformId, Context.MODE_PRIVATE);	
				return preferences.getString(key, defaultString);
			}
			else{
				return null;
			}
			
		};
		
		/**
		 * Gives false both for a missing key and for a failed guard. Here and in getInt and
		 * getLong, a key that holds another type makes the SharedPreferences getter throw
		 * ClassCastException.
		 */
		public static boolean getBoolean(Context context,String key){
			boolean result=false;	
			if(sharedpreferencesSave.savePreToSDcard(context)){
				SharedPreferences preferences =context.getSharedPreferences(USER_NAME+GameBoxUtil.platformId, Context.MODE_PRIVATE);	
				result=preferences.getBoolean(key, false);
			}
			return result;
		};
		
		public static int getInt(Context context,String key){
			int i=0;
			if(sharedpreferencesSave.savePreToSDcard(context)){
				SharedPreferences preferences =context.getSharedPreferences(USER_NAME+GameBoxUtil.platformId, Context.MODE_PRIVATE);	
				i=preferences.getInt(key, 0);
			}
			
			return i;
		};
		
		public static long getLong(Context context,String key){
			long l=0;
			if(sharedpreferencesSave.savePreToSDcard(context)){
				SharedPreferences preferences = context.getSharedPreferences(USER_NAME+GameBoxUtil.platformId, Context.MODE_PRIVATE);	
				l=preferences.getLong(key, 0l);
			}
			return l;
		};
		

	     /**
	      * True only when the key exists and holds a non-empty String. For example, after
	      * deletToken the key still exists but holds "", so contains returns true while this
	      * returns false.
	      */
	     public static boolean hasValue(Context context,String key){
				boolean result =false;
				if(sharedpreferencesSave.savePreToSDcard(context)){
					SharedPreferences preferences = context.getSharedPreferences(
							USER_NAME+GameBoxUtil.platformId, Context.MODE_PRIVATE);
					if(preferences.contains(key)&&preferences.getString(key, "").length()!=0){
						result=true;
					}
				}				
				return  result;
               };
        /**
         * 获取保存的用户信息列表
         * @param context
         * @return
         */
        public static List<SimpleUser> getUsers(Context context) {          
              // Stays null when savePreToSDcard fails, so callers get null rather than an empty
              // list in that case.
              List<SimpleUser> list = null; 
              if(sharedpreferencesSave.savePreToSDcard(context)){
            	  SharedPreferences preferences = context.getSharedPreferences(
            			  USER_NAME+GameBoxUtil.platformId, Context.MODE_PRIVATE);
            	  list = new ArrayList<SimpleUser>();
            	  try {
            		  // getAll returns every key in the file, so keys written through putObject,
            		  // such as KEY_USER_TOKEN, also come back as users. Names and tokens are
            		  // taken as stored, with no DESUtils call.
            		  Map<String, ?> itemobject=preferences.getAll();
            		  for (String key : itemobject.keySet()) {
            			  SimpleUser info = new SimpleUser();
            			  info.setUserName(key);
            			  // toString works for any stored type. If any step throws, the loop
            			  // stops, the catch swallows the exception, and the users already added
            			  // are returned.
            			  info.setToken(itemobject.get(key).toString());
            			  list.add(info);
            		  }
            	  } catch (Exception e) {
            	  }
              }
              return list;
        }

		/**
		 * 把用户加密后放入本地列表
		 * */
		public static void addUser(Context context, String userName, String Token) {
			// Both name and token pass through DESUtils.encrypt, so the stored key is that output,
			// not the plain name. deletUser and deletToken must therefore be given the key in that
			// same form.
			if(sharedpreferencesSave.savePreToSDcard(context)){
			      SharedPreferences preferences = context.getSharedPreferences(
						USER_NAME+GameBoxUtil.platformId, Context.MODE_PRIVATE);
				  preferences.edit()
				          .putString(DESUtils.encrypt(userName), DESUtils.encrypt(Token)).commit();
			}
		}
		/**
		 * Removes the whole entry, so the user no longer appears in getUsers. deletToken differs
		 * in that it keeps the key.
		 */
		public static void deletUser(Context context, String userName) {
					if(sharedpreferencesSave.savePreToSDcard(context)){
					SharedPreferences preferences = context.getSharedPreferences(
								USER_NAME+GameBoxUtil.platformId, Context.MODE_PRIVATE);
					preferences.edit().remove(userName).commit();			
				}
		}
		/**
		 * Keeps the key but sets its value to "". The name still appears in getUsers, with an
		 * empty token, and hasValue reports false.
		 */
		public static void deletToken(Context context, String userName) {
			if(sharedpreferencesSave.savePreToSDcard(context)){
				SharedPreferences preferences = context.getSharedPreferences(
						USER_NAME+GameBoxUtil.platformId, Context.MODE_PRIVATE);
				preferences.edit().putString(userName, "").commit();			
			}
		}
		/**
		 * Stores the name and ID exactly as given, with no DESUtils step, and then mirrors the
		 * pair through Info.addRobot. The boolean only selects this overload; its value does not
		 * change what is written.
		 */
		public static void addUser(Context context, String userName, String ID, boolean isRobot) {
		    	if(sharedpreferencesSave.savePreToSDcard(context)){
				      SharedPreferences preferences = context.getSharedPreferences(
								USER_NAME+GameBoxUtil.platformId, Context.MODE_PRIVATE);
					  preferences.edit().putString(userName,ID).commit();	
					  /**储存小号**/
					  Info.addRobot(context, userName, ID);
				}
		 }
}
