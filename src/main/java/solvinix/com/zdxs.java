/*
 * Gathers constants shared across the app. wantupdate uses CURRENTDOWNKB as a handler message code
 * and tries the UpdateURLS addresses in order. The remaining arrays are view ids, layout ids and
 * field-name keys for the query screens. Interface fields are implicitly public, static and final,
 * and the nested classes and enums are implicitly static.
 */
package solvinix.com;

public interface zdxs {
	public enum DeviceScreenType {
		AndroidPhone_Small, AndroidPhone_Normal, AndroidPAD
	}
	
	/**
	 * Implicitly public and static, but its fields have package access.
	 */
	class ScreenSize{
		int Width,Height;
	}
	
	public enum OfferType{
		Advertisement,// 软广告
		RewardsWall,  //积分墙
		GuoHePro, 
		AdView
	}
	
	class adStruct{
	   String caption,descri,url ,sizeM;
	   int Icon48;
	}
	
	public static final int NONEEDUPDATEINFO=390, 
			LOADXMLFILEERRORINFO=391, 
			DOWNLOADFILEERRORINFO=392;
		
	/**
	 * Used by wantupdate both when sending and as a case label, so it must stay distinct from that
	 * class's private codes 600, 602, 700, 701 and 897.
	 */
	public static final int CURRENTDOWNKB=381;

	public static final int SHOWZZCXLOADINGSCREEN=191;
	public static final int SHOWMAINSCREEN=192;
	
	public static final int MSG_ERR_SAME_STATION_NAMES = 0x020001;
	public static final String RecentlinesDbname = "recentlines";
	public static final String DB_updateReminder ="updateReminder";
	public static final String fd_ZZCX_Pic_name ="PIC";
	/**
	 * Only the reference is final; the three elements can be changed by any code, and the array is
	 * shared.
	 */
	public static int[] advertisement_showed = new int[3];
	
	/**
	 * Holds 13 ids, the same count as fd_ZZCX_FldNames.
	 */
	public static final int[] fd_ZZCX_FldNames2Views = new int[]{
		R.id.Sys_CC,R.id.Sys_CCDJ,R.id.Sys_SF,R.id.Sys_ZD,R.id.Sys_kd,R.id.Sys_kz,
		R.id.Sys_dd,R.id.Sys_dz,R.id.Sys_sit1,R.id.Sys_sit2,R.id.Sys_sit3,
		R.id.Sys_sit4,R.id.Sys_ls
	};//0-3 车次-车种等级头一组；XX到点，开到，历时
	
	/**
	 * Holds 20 keys, the same count as fd_ZZCX_full_caps_cn, grouped 6, 7 and 7 as that array's
	 * comments mark.
	 */
	public static final String[] fd_ZZCX_full_caps = new String[] {
		"cc","dj", "kd","dd","dd1","lc",
		"yz","rz","yws","ywz","ywx","rws","rwx",
		"d2","d1","fz", "dz","sfz","zdz","ls",
	};

	public static final String[] fd_ZZCX_full_caps_cn = new String[] {
		"车次","等级","到点","开点","到点","里程",//6
		"硬座","软座","硬卧上","硬卧中","硬卧下","软卧上","软卧下",//7
		"动车二等","动车一等", "发站", "到站","始发站","终到站","历时"//7
	};

	public static final String[] fd_ZZCX_FldNames = new String[] {
		"cc","dj", "sfz","zdz","kd","fz", 
		"dd1","dz", "yz","rz","d2","d1","ls", 
	};
	
	/**
	 * Holds 15 view ids.
	 */
	public static final int[] fd_ZZCX_More_infos = new int[] {
		R.id.zzcx_moreinfo_cc,R.id.zzcx_moreinfo_sfzd,R.id.zzcx_moreinfo_ccdj,
		R.id.zzcx_moreinfo_fz,R.id.zzcx_moreinfo_fs,R.id.zzcx_moreinfo_dz,
		R.id.zzcx_moreinfo_ds,R.id.zzcx_moreinfo_lc,		R.id.zzcx_moreinfo_ls,
		R.id.zzcx_moreinfo_yz,R.id.zzcx_moreinfo_rz,R.id.zzcx_moreinfo_ed,
		R.id.zzcx_moreinfo_yd,R.id.zzcx_moreinfo_ywszx,R.id.zzcx_moreinfo_rwsx};
	
	//火车查询用的Scroll屏视图，scr1/2/3
	//车次查询系列页面：
	public static final int[] fd_CCCX_SCR1_ViewIds
		= new int[]{R.id.BJ_CCCX_xh,R.id.BJ_CCCX_cc,R.id.BJ_CCCX_sfzd,R.id.BJ_CCCX_ccdj};
	/**
	 * Holds four keys, matching the four ids in fd_CCCX_SCR1_ViewIds.
	 */
	public static final String[] fd_CCCX_SCR1_keyflds
		= new String[]{"xh","cc","sfzd","ccdj"};

	public static final int[] fd_CCCX_SCR2_ViewIds = new int[]{
		R.id.BJ_CCCX_Scr2_zx,R.id.BJ_CCCX_Scr2_cz,R.id.BJ_CCCX_Scr2_ds,
		R.id.BJ_CCCX_Scr2_fs,R.id.BJ_CCCX_Scr2_lc,R.id.BJ_CCCX_Scr2_ls,
		R.id.BJ_CCCX_Scr2_ss
	};
	/**
	 * Holds seven keys, matching the seven ids above.
	 */
	public static final String[] fd_CCCX_SCR2_keyflds
		= new String[]{"zx","cz","ds","fs","lc","ls","ss"};
	
	public static final String[] postParams =
			new String[]{"s_station","e_station","day"}; //发站、终到站、日期

	public static final int[] fd_CZCX_SCR1_ViewIds = new int[]{
		R.id.BJ_CZCX_xh,R.id.BJ_CZCX_cc,R.id.BJ_CZCX_sfzd,R.id.BJ_CZCX_dz,
		R.id.BJ_CZCX_dd,R.id.BJ_CZCX_kd,R.id.BJ_CZCX_ccdj,R.id.BJ_CZCX_airFlag
	};
	/**
	 * Holds eight keys, matching the eight ids above.
	 */
	public static final String[] fd_CZCX_SCR1_keyflds
		= new String[]{"xh","cc","sfzd","dz","dd","kd","ccdj","airFlag"};

	/**
	 * wantupdate.run tries these in order and stops at the first one that parses; appending an
	 * entry adds another fallback.
	 */
	public static final String[] UpdateURLS={
		"http://www.timetable.example/down/timetable-update.xml",
		"http://files.blog.example/user/timetable-update.xml"
	};
	
	public static final String[] SoftwareFlds = {
		"icon","caption","descri","sizeM","Url"};

	/**
	 * Five layouts, indexed 0 to 4.
	 */
	public static final int[] ZZCX_LAYOUT_LIST = {
	   R.layout.zzcx_form_0, 
	   R.layout.zzcx_form_1_sm, 
	   R.layout.zzcx_form_2_sm_big,
	   R.layout.zzcx_form_3_pad_small,
	   R.layout.zzcx_form_4_pad_big
	};
	
	public static final char[] CCZMs=
			new char[] {'D','Z','T','K','N','L','A','Y','C','Q','G'};
	
	/**
	 * A single instance created when the interface is initialized and shared by every user of
	 * zdxs.
	 */
	vars myVars = new vars();
}
