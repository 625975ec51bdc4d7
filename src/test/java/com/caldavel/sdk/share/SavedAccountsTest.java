package com.caldavel.sdk.share;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import com.caldavel.sdk.GameTestBase;
import com.caldavel.sdk.adapter.AccountAdapter;
import com.caldavel.sdk.model.SimpleUser;
import com.caldavel.sdk.utils.DESUtils;
import com.caldavel.sdk.utils.ResourceUtils;
import com.caldavel.sdk.utils.SaveUser;
import com.caldavel.sdk.utils.UserAccount;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SavedAccountsTest extends GameTestBase {

	/** Saved accounts listed a row each; a row's delete button drops it; a robot account is also Info's robot. */
	@Test
	public void savedAccountsListedAndDeleted() {
		Account.addUser(app, "alice", "tokA");
		Account.addUser(app, "bob", "tokB");
		Account.addUser(app, "robot7", "id7", true);
		assertEquals("robot7", Info.getRobotUser(app));
		assertEquals("id7", Info.getRobotToken(app));
		Info.deletUser(app, "alice"); // only the robot's own name drops it
		assertEquals("robot7", Info.getRobotUser(app));
		Info.deletUser(app, "robot7");
		assertEquals("", Info.getRobotUser(app) + Info.getRobotToken(app));
		Conf.putObject(app, Conf.KEY_AUTO_LOGIN, true);
		assertTrue(Conf.getBoolean(app, Conf.KEY_AUTO_LOGIN));

		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		ListView list = new ListView(act);
		AccountAdapter adapter = new AccountAdapter(act);
		assertEquals(3, adapter.getCount());
		int robot = -1;
		for (int i = 0; i < 3; i++) {
			TextView name = adapter.getView(i, null, list).findViewById(ResourceUtils.getId("qp_account_username_textView"));
			if (name.getText().toString().equals("robot7"))
				robot = i;
		}
		assertTrue("robot row shown", robot >= 0);

		adapter.getView(robot, null, list).findViewById(ResourceUtils.getId("qp_account_delet_button")).performClick();
		assertEquals(2, adapter.getCount());
		assertEquals(2, Account.getUsers(app).size());
		Set<String> left = new HashSet<>(); // the others stay, their names encrypted at rest
		for (SimpleUser u : Account.getUsers(app))
			left.add(u.getUserName());
		assertEquals(new HashSet<>(Arrays.asList(DESUtils.encrypt("alice"), DESUtils.encrypt("bob"))), left);
	}

	/** Two logins: the later is current; all is stored encrypted and read back plain; logging it out falls back to Current. */
	@Test
	public void saveUserKeepsTheLaterLoginEncrypted() throws Exception {
		assertEquals("名字x", DESUtils.reencrypt(DESUtils.encrypt("名字x")));
		assertEquals("", DESUtils.reencrypt("not des"));

		String alice = signIn("alice", "pw1")[0];
		String[] bob = signIn("bob", "pw2");
		assertEquals(bob[0], SaveUser.select_id(app));
		String raw = SaveUser.select_string(bob[0] + "TOKEN", app);
		assertNotEquals(bob[1], raw);
		assertEquals(bob[1], DESUtils.reencrypt(raw));
		assertNotEquals("pw2", SaveUser.select_string(bob[0] + "USER_PASS", app));
		assertEquals("bob", SaveUser.select_user_name(app, bob[0]));
		assertEquals("pw2", SaveUser.select_user_pass(app, bob[0]));
		assertEquals(bob[1], SaveUser.select_user_token(app, bob[0]));
		assertEquals("alice", SaveUser.select_user_name(app, alice));
		assertEquals(DESUtils.encrypt("bob"), Current.get_name(app));
		assertEquals(DESUtils.encrypt(bob[1]), Current.get_token(app));

		SaveUser.sharedPreferences = null; // a restart reads the same choice back
		SaveUser.ids = null;
		SaveUser.initialize(app);
		assertEquals(bob[0], SaveUser.select_id(app));

		SaveUser.set_dis_login(app, bob[0]);
		assertEquals("", SaveUser.select_id(app));
		assertEquals("", Current.get_name(app));
		assertEquals("", SaveUser.select_user_name(app, bob[0]));
		assertEquals("alice", SaveUser.select_user_name(app, alice));
		Current.addUserInfo(app, "tokC", "carol", null);
		assertEquals("carol", SaveUser.select_user_name(app, bob[0]));
		assertEquals("tokC", SaveUser.select_user_token(app, bob[0]));
		assertEquals("", SaveUser.select_user_pass(app, bob[0]));
	}

	/** Dropping the first of three saved accounts leaves the other two listed after a restart. */
	@Test
	public void disLoginKeepsTheOtherSavedAccounts() {
		SaveUser.insert_user("u1", "p1", "t1", "201", app);
		SaveUser.insert_user("u2", "p2", "t2", "202", app);
		SaveUser.insert_user("u3", "p3", "t3", "203", app);
		SaveUser.set_dis_login(app, "201");
		SaveUser.sharedPreferences = null;
		SaveUser.ids = null;
		Set<String> left = new HashSet<>();
		for (UserAccount u : SaveUser.getUserAccounts(app))
			left.add(u.getName());
		assertEquals(new HashSet<>(Arrays.asList("u2", "u3")), left);
	}

	/** ifRemember: the first call records the time; it passes once the stamp is over 1000 ms old; Remember shuts it. */
	@Test
	public void rememberPassesOnlyAfterASecond() {
		SharedPreferences login = app.getSharedPreferences(Info.USER_LGOIN, 0);
		assertFalse(Info.ifRemember(app, "u1"));
		assertTrue(login.contains("u1"));
		assertFalse(Info.ifRemember(app, "u1")); // the first call's stamp shuts it too
		login.edit().putLong("u1", System.currentTimeMillis() - 900).commit();
		assertFalse(Info.ifRemember(app, "u1"));
		login.edit().putLong("u1", System.currentTimeMillis() - 1500).commit();
		assertTrue(Info.ifRemember(app, "u1"));
		assertFalse(Info.ifRemember(app, "u1")); // passing stamped it anew
		login.edit().putLong("u1", System.currentTimeMillis() - 1500).commit();
		Info.Remember(app, "u1");
		assertFalse(Info.ifRemember(app, "u1"));
		assertFalse(Info.ifRemember(app, "u2"));
	}
}
