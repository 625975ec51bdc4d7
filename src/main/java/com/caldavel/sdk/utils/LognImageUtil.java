/*
 * Looks up drawable resource ids by name through ResourceUtils for the title logo, the circular
 * login logo and the spinner. Each method switches on GameBoxUtil.platformId, but case 1 and
 * default use the same name. So every platform id gives the same id, whether or not checkGameBox
 * has run.
 */
package com.caldavel.sdk.utils;

public class LognImageUtil {

	public static int getImageID() {
		
		int draw_LognImageID =ResourceUtils.getDrawableId("qp_image_title_logo");
		System.out.println("GameBoxUtil.platformId=="+GameBoxUtil.platformId);
		// Platform 1 and every other value resolve to "qp_image_title_logo".
		switch (GameBoxUtil.platformId) {
		case 1:
			draw_LognImageID = ResourceUtils.getDrawableId("qp_image_title_logo");
			break;
		default:
			draw_LognImageID = ResourceUtils.getDrawableId("qp_image_title_logo");
			break;
		}
		return draw_LognImageID;

	}

	public static int getLognID() {
		
		int img_login_logo_id = ResourceUtils.getDrawableId("qp_image_logo_circle");
		switch (GameBoxUtil.platformId) {
		case 1:
			img_login_logo_id =ResourceUtils.getDrawableId("qp_image_logo_circle");
			break;
		default:
			img_login_logo_id =ResourceUtils.getDrawableId("qp_image_logo_circle");

			break;
		}
		return img_login_logo_id;

	}

	public static int getProgressLogn() {
		int draw_progressLognID =  ResourceUtils.getDrawableId("qp_spinner");

		System.out.println(GameBoxUtil.platformId+"====");
		switch (GameBoxUtil.platformId) {
		case 1:
			draw_progressLognID = ResourceUtils.getDrawableId("qp_spinner");
			break;
		default:
			draw_progressLognID = ResourceUtils.getDrawableId("qp_spinner");

			break;
		}

		return draw_progressLognID;
	}

}
