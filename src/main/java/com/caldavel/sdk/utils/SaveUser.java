/*
 * Keeps saved user accounts in one private SharedPreferences file and mirrors them in static
 * fields. initialize opens the file once, reads the comma-separated id list stored under ID, and
 * builds userAccounts from per-user keys, each formed as the id followed by a suffix such as
 * USER_NAME. Methods that touch sharedPreferences, editor or userAccounts call it first, so any of
 * them can be the first call. Names, passwords and tokens are stored after DESUtils.encrypt and
 * read back through DESUtils.reencrypt. insert_user, update_login and set_dis_login switch the
 * logged-in account by clearing every stored login flag, setting one, and refreshing the Current
 * record.
 */
package com.caldavel.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.caldavel.sdk.share.Current;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SaveUser {
	// 保存ID，多个用户用，分开
	private static String ID = "com.qpp.util.SaveUser.ID";
	/**
	 * Suffixes appended to a user id to form that user's keys, e.g. id 42 gives 42USER_NAME,
	 * 42USER_PASS, 42TOKEN, 42USER_IS_LOGIN and 42USER_HEAD.
	 */
	private static final String USER_NAME = "USER_NAME";
	private static final String USER_PASS = "USER_PASS";
	private static final String TOKEN = "TOKEN";
	private static final String USER_IS_LOGIN = "USER_IS_LOGIN";
	private static final String USER_HEAD = "USER_HEAD";
	/**
	 * Filled by select_ids during initialize and rebuilt by insert_user; select_id scans it in
	 * order to find the logged-in account.
	 */
	public static List<String> ids;
	public static final String SHARE_NAME = "com.caldavel.sdk.qpsdk";
	/**
	 * Stays null until initialize succeeds; the double-checked test in initialize uses it as the
	 * loaded marker.
	 */
	public static SharedPreferences sharedPreferences;
	/**
	 * One shared editor; each insert_* call commits right after its put, so every write reaches
	 * storage before the call returns.
	 */
	public static SharedPreferences.Editor editor;
	/**
	 * Built by initialize and kept in step by insert_user, update_login, set_dis_login and
	 * insert_head; it can hold fewer entries than ids, because accounts with no token and no name
	 * or pass are skipped.
	 */
	public static List<UserAccount> userAccounts;
	private static final String TAG = "com.qpp.util.SaveUser";

	/**
	 * 获取保存的所有用户信息
	 * 
	 * @return 用户列表
	 */
	public static List<UserAccount> getUserAccounts(Context context) {
		// Later calls return the same list object, so callers see changes the other methods make
		// to it.
		initialize(context);
		return userAccounts;
	}

	/**
	 * 初始化SharedPreferences 及其他信息
	 * 
	 * @param context
	 * @return
	 */
	public static boolean initialize(Context context) {
		// Double-checked lock on TAG: the repeated null test inside the lock stops a thread that
		// waited for the lock from loading a second time.
		if (sharedPreferences == null) {
			synchronized (TAG) {
				if (sharedPreferences == null) {
					// If savePreToSDcard returns false nothing is set, sharedPreferences stays
					// null and the next call tries again; true is returned either way.
					if (sharedpreferencesSave.savePreToSDcard(context)) {
						GameBoxUtil.checkGameBox(context);
						// sharedPreferences must be assigned before select_ids and the
						// select_user_* calls below, since they call initialize again; with it
						// set, that nested call returns at the outer null test instead of
						// recursing. The file name appends GameBoxUtil.platformId, read after
						// checkGameBox runs.
						sharedPreferences = context.getSharedPreferences(
								SHARE_NAME + GameBoxUtil.platformId,
								Context.MODE_PRIVATE);
						editor = sharedPreferences.edit();
						userAccounts = new ArrayList<UserAccount>();
						ids =  select_ids(context);
						
						for (int i = 0; i < ids.size(); i++) {
							String id = ids.get(i);
							String name = select_user_name(context, id);
							String pass = select_user_pass(context, id);
							String token = select_user_token(context, id);
							String url = select_user_head(context, id);
							boolean is_login = select_boolean(id
									+ USER_IS_LOGIN, context);
							// 由于未注册用户 没有账号密码以及token 所以应该判断此情况
							if (token.equals("") && (pass.equals("")
									|| name.equals("")))
								continue;
							// Reached only when the entry has a token, or has both a name and a
							// pass; e.g. token "", name "bob", pass "" is skipped. Empty per-id
							// values may already have been replaced from Current by the
							// select_user_* methods.
							UserAccount user = new UserAccount();
							user.setId(id);
							user.setName(name);
							user.setPass(pass);
							user.setUrl(url);
							user.setToken(token);
							user.setIs_login(is_login);
							userAccounts.add(user);
						}
					}
				}
			}
		}
		return true;
	}
	
	// ---------------------------------------------
	//                    插入操作
	// ---------------------------------------------

	/**
	 * 插入long数据
	 * 
	 * @param key
	 * @param value
	 * @param context
	 */
	public static void insert_long(String key, long value, Context context) {
		initialize(context);
		editor.putLong(key, value);
		editor.commit();
	}

	/**
	 * 插入float数据
	 * 
	 * @param key
	 * @param value
	 * @param context
	 */
	public static void insert_float(String key, float value, Context context) {
		initialize(context);
		editor.putFloat(key, value);
		editor.commit();
	}

	/**
	 * 插入int数据
	 * 
	 * @param key
	 * @param value
	 * @param context
	 */
	public static void insert_int(String key, int value, Context context) {
		initialize(context);
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * 插入string数据
	 * 
	 * @param key
	 * @param value
	 * @param context
	 */
	public static void insert_string(String key, String value, Context context) {
		initialize(context);
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * 插入boolean数据
	 * 
	 * @param key
	 * @param value
	 * @param context
	 */
	public static void insert_boolean(String key, boolean value, Context context) {
		initialize(context);
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * 删除key
	 * 
	 * @param key
	 * @param context
	 */
	public static void delete_key(String key, Context context) {
		initialize(context);
		// After the commit contains(key) is false, so the select_* methods return their defaults
		// for this key.
		editor.remove(key).commit();
	}

	// ---------------------------------------------
	//                    更新操作
	// ---------------------------------------------
	public synchronized static void update_login(String id, Context context) {
		initialize(context);
		for (int i = 0; i < userAccounts.size(); i++) {
			UserAccount uAccount = userAccounts.get(i);
			if (uAccount.getId().equals(id)) {
				uAccount.setIs_login(true);
			} else {
				uAccount.setIs_login(false);
			}
		}
		set_all_dis_login(context);
		Current.deletCurrentUser(context);
		Current.addUserInfo(context, select_user_token(context, id),
				select_user_name(context, id), select_user_pass(context, id));
		insert_boolean(id + USER_IS_LOGIN, true, context);
	}

	// ---------------------------------------------
	//                    查询操作
	// ---------------------------------------------
	/**
	 * 查询所有保存的数据
	 * 
	 * @param context
	 * @return
	 */
	public static Map<String, Object> select_all(Context context) {
		initialize(context);
		// Returns raw stored values, so names, passwords and tokens appear in their
		// DESUtils.encrypt form and the ID entry as the comma-separated string.
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) sharedPreferences
				.getAll();
		return map;
	}

	/***
	 * 查询保存的string 数据
	 * 
	 * @param key
	 * @param context
	 * @return
	 */
	public static String select_string(String key, Context context) {
		initialize(context);
		// A missing key returns "" without reading; the same contains check gives each select_*
		// method a fixed default: -Integer.MAX_VALUE for int, 0 for long, -Float.MAX_VALUE for
		// float, false for boolean.
		if (contains(key, context))
			return sharedPreferences.getString(key, "");
		else
			return "";
	}

	/**
	 * 查询保存的int数据
	 * 
	 * @param key
	 * @param context
	 * @return
	 */
	public static int select_int(String key, Context context) {
		initialize(context);
		if (contains(key, context))
			return sharedPreferences.getInt(key, -Integer.MAX_VALUE);
		else
			return -Integer.MAX_VALUE;
	}

	/**
	 * 查询保存的long数据
	 * 
	 * @param key
	 * @param context
	 * @return
	 */
	public static long select_long(String key, Context context) {
		initialize(context);
		if (contains(key, context))
			return sharedPreferences.getLong(key, 0);
		else
			return 0;
	}

	/**
	 * 查询保存的float数据
	 * 
	 * @param key
	 * @param context
	 * @return
	 */
	public static float select_float(String key, Context context) {
		initialize(context);
		if (contains(key, context))
			return sharedPreferences.getFloat(key, -Float.MAX_VALUE);
		else
			return -Float.MAX_VALUE;
	}

	/**
	 * 查询保存的boolean数据
	 * 
	 * @param key
	 * @param context
	 * @return
	 */
	public static boolean select_boolean(String key, Context context) {
		initialize(context);
		if (contains(key, context))
			return sharedPreferences.getBoolean(key, false);
		else
			return false;
	}

	// ---------------------------------------------
	//                    动态操作
	// ---------------------------------------------
	/**
	 * 插入user数据
	 * 
	 * @param user_name
	 * @param user_pass
	 * @param token
	 * @param id
	 * @param context
	 */
	public static void insert_user(String user_name, String user_pass,
			String token, String id, Context context) {
		// The new account is built before initialize; it is added to userAccounts only if no entry
		// has this id (index stays -1), otherwise the existing entry is updated in place.
		UserAccount user = new UserAccount();
		user.setName(user_name);
		user.setPass(user_pass);
		user.setToken(token);
		user.setUrl("");
		user.setId(id);
		user.setIs_login(true);
		initialize(context);
		int index = -1;
		StringBuffer sb = new StringBuffer();
		// ids is rebuilt from scratch: every other account's id in list order, then this id last;
		// sb collects the same ids for the stored ID string.
		ids.clear();
		// Clearing all stored login flags first leaves this id as the only true flag once the
		// writes below finish.
		set_all_dis_login(context);
		for (int i = 0; i < userAccounts.size(); i++) {
			UserAccount uAccount = userAccounts.get(i);
			if (uAccount.getId().equals(id)) {
				uAccount.setIs_login(true);
				uAccount.setId(id);
				uAccount.setName(user_name);
				uAccount.setPass(user_pass);
				uAccount.setToken(token);
				insert_boolean(id + USER_IS_LOGIN, true, context);
				index = i;
			} else {
				uAccount.setIs_login(false);
				sb.append(uAccount.getId()).append(",");
				ids.add(uAccount.getId());
			}
		}
		ids.add(id);
		sb.append(id).append(",");
		if (index == -1) {
			userAccounts.add(user);
		}
		insert_string(id + USER_NAME, DESUtils.encrypt(user_name), context);
		insert_string(id + USER_PASS, DESUtils.encrypt(user_pass), context);
		insert_string(id + TOKEN, DESUtils.encrypt(token), context);
		insert_boolean(id + USER_IS_LOGIN, true, context);
		// sb already ends with the id and a comma, so the id is stored twice: other ids a and c
		// with new id b give "a,c,b,b"; select_ids drops the duplicate when reading.
		insert_string(ID, sb.append(id).toString(), context);
		// Current.deletCurrentUser runs before Current.addUserInfo receives the plain, unencrypted
		// token, name and pass.
		Current.deletCurrentUser(context);
		Current.addUserInfo(context, token, user_name, user_pass);
	}

	/**
	 * 将所有保存的用户 全部设置为未登陆状态
	 * 
	 * @param context
	 */
	public static void set_all_dis_login(Context context) {
		initialize(context);
		// Only accounts in userAccounts are reset; ids in the stored list that initialize skipped
		// keep whatever flag they had.
		for (UserAccount uAccount : userAccounts) {
			insert_boolean(uAccount.getId() + USER_IS_LOGIN, false, context);
		}
	}

	/**
	 * 删除有关id 的操作
	 * 
	 * @param context
	 * @param id
	 */
	public static void set_dis_login(Context context, String id) {
		initialize(context);
		StringBuffer sb = new StringBuffer();
		// i-- after remove keeps the index on the element that shifted into slot i, so adjacent
		// duplicates are all removed; remaining ids are rewritten, each followed by a comma.
		for (int i = 0; i < userAccounts.size(); i++) {
			if (userAccounts.get(i).getId().equals(id)) {
				userAccounts.remove(i--);
			} else {
				sb.append(userAccounts.get(i).getId()).append(",");
			}
		}
		insert_string(ID, sb.toString(), context);
		// The per-id values are blanked rather than removed; the select_user_* methods treat "" as
		// missing and fall back to Current.
		insert_string(id + TOKEN, "", context);
		insert_string(id + USER_PASS, "", context);
		insert_string(id + USER_NAME, "", context);
		insert_boolean(id + USER_IS_LOGIN, false, context);
		insert_string(id + USER_HEAD, "", context);
		Current.deletCurrentUser(context);
	}

	/**
	 * 插入头像地址
	 * 
	 * @param head
	 * @param id
	 * @param context
	 */
	public static void insert_head(String head, String id, Context context) {
		initialize(context);
		// Every matching account gets the url; the head is stored as given, without
		// DESUtils.encrypt.
		for (UserAccount uAccount : userAccounts) {
			if (uAccount.getId().equals(id)) {
				uAccount.setUrl(head);
			}
		}
		insert_string(id + USER_HEAD, head, context);
	}

	// ---------------------------------------------
	//                    辅助操作
	// ---------------------------------------------
	/**
	 * 查询 所有的id
	 * 
	 * @param context
	 * @return
	 */
	public static List<String> select_ids(Context context) {
		// TreeMap drops duplicate ids and yields them in ascending string order, e.g. stored
		// "b,a,b," gives [a, b], and "10" sorts before "9".
		Map<String, String> map = new TreeMap<String, String>();
		List<String> is = new ArrayList<String>();
		String ids = select_string(ID, context);
		// With no stored list an empty modifiable list is returned, so callers can add to it.
		if (ids.equals("")) {
			return is;
		}
		String[] idas = ids.split(",");
		for (int i = 0; i < idas.length; i++) {
			String id = idas[i];
			if (!id.equals("")) {
				map.put(id, id);
			}
		}
		Set<String> set = map.keySet();
		Iterator<String> it = set.iterator();
		while (it.hasNext()) {
			String string = it.next();
			is.add(string);
		}
		return is;
	}

	/**
	 * 查询当前登陆 Id
	 * 
	 * @param context
	 * @return
	 */
	public static String select_id(Context context) {
		// Does not call initialize: before initialize has run ids is null and "" is returned;
		// otherwise the first id in list order whose stored login flag is true wins.
		if (ids != null)
			for (String id : ids) {
				boolean is_login = select_boolean(id + USER_IS_LOGIN, context);
				if (is_login) {
					return id;
				}
			}
		return "";
	}

	/**
	 * 查询 user_name
	 * 
	 * @param context
	 * @param id
	 * @return
	 */
	public static String select_user_name(Context context, String id) {
		initialize(context);
		String user_name = select_string(id + USER_NAME, context);
		// An empty stored value, missing or blanked by set_dis_login, falls back to
		// Current.get_name; DESUtils.reencrypt runs only on a non-empty result, so "" comes back
		// unchanged. select_user_pass and select_user_token follow the same steps.
		if ("".equals(user_name)) {
			user_name = Current.get_name(context);
		}
		return user_name.equals("") ? "" : DESUtils.reencrypt(user_name);
	}

	/**
	 * 查询保存的 password
	 * 
	 * @param context
	 * @param id
	 * @return
	 */
	public static String select_user_pass(Context context, String id) {
		initialize(context);
		String pass = select_string(id + USER_PASS, context);
		if ("".equals(pass)) {
			pass = Current.get_pass(context);
		}
		return pass.equals("") ? "" : DESUtils.reencrypt(pass);
	}

	/**
	 * 查询保存的 token
	 * 
	 * @param context
	 * @param id
	 * @return
	 */
	public static String select_user_token(Context context, String id) {
		initialize(context);
		String token = select_string(id + TOKEN, context);
		if ("".equals(token)) {
			token = Current.get_token(context);
		}
		return token.equals("") ? "" : DESUtils.reencrypt(token);
	}

	/**
	 * 查询保存的 head
	 * 
	 * @param context
	 * @param id
	 * @return
	 */
	public static String select_user_head(Context context, String id) {
		initialize(context);
		// Returned as stored, with no Current fallback and no reencrypt, matching how insert_head
		// writes it.
		return select_string(id + USER_HEAD, context);
	}

	/**
	 * 判断是否含有 key
	 * 
	 * @param key
	 * @param context
	 * @return
	 */
	public static boolean contains(String key, Context context) {
		initialize(context);
		return sharedPreferences.contains(key);
	}
}
