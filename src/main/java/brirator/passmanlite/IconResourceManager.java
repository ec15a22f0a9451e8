/*
 * Static lookup tables that tie each icon "type" to a drawable, a label string and a website. A
 * type is an index into icons; ids lists the types in display order, so a display ("absolute")
 * position indexes ids, icontext and iconsite. The methods convert between the two numbering
 * schemes: getIconId and getTypeFromAbsolutePosition go from position to type, and
 * getAbsolutePosition goes back by searching ids. Because of this, icons must stay ordered by
 * type, while ids, icontext and iconsite must stay aligned with each other by position. If one of
 * those three is reordered or grown, the other two must change the same way.
 */
package brirator.passmanlite;

/*
*	Icon, global resources for PassmanLite
**/

public class IconResourceManager
{
	
	/*
	*	list of chars for random password
	**/
	public static String[] chars = new String[]
	                 {"a","b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "o", "p", "r", "s", "t", "u", "v", "x", "y", "z"};

	/*
	*	list of vocals for random pronounciable password
	**/
	public static String[] vocals = new String[]		{"a","e","i","o","u"};

	/*
	*	List of symbols for random password
	**/
	public static String[] symbols = new String[]		{"!",".","-","_","(",")","&","$","=",";"};
	
	
	/*
	*	Generic icons
	**/
	public static int[] icons = new int[]
	         {
				R.drawable.email_32,
				R.drawable.home_32,
				R.drawable.mobile,
				R.drawable.money,
				R.drawable.work,
				R.drawable.creditcard,
				R.drawable.aim_32,
				R.drawable.apple_32,
				R.drawable.bebo_32,
				R.drawable.blogger_32,
				R.drawable.brightkite_32,
				R.drawable.cargo_32,
				R.drawable.delicious_32,
				R.drawable.designfloat_32,
				R.drawable.designmoo_32,
				R.drawable.deviantart_32,
				R.drawable.digg_32,
				R.drawable.dopplr_32,
				R.drawable.dribbble_32,
				R.drawable.ember_32,
				R.drawable.evernote_32,
				R.drawable.facebook_32,
				R.drawable.flickr_32,
				R.drawable.friendfeed_32,
				R.drawable.gamespot_32,
				R.drawable.google_32,
				R.drawable.google_voice_32,
				R.drawable.google_wave_32,
				R.drawable.googletalk_32,
				R.drawable.gowalla_32,
				R.drawable.grooveshark_32,
				R.drawable.ilike_32,
				R.drawable.komodomedia_azure_32,
				R.drawable.komodomedia_wood_32,
				R.drawable.lastfm_32,
				R.drawable.linkedin_32,
				R.drawable.mixx_32,
				R.drawable.mobileme_32,
				R.drawable.mynameise_32,
				R.drawable.myspace_32,
				R.drawable.netvibes_32,
				R.drawable.newsvine_32,
				R.drawable.openid_32,
				R.drawable.orkut_32,
				R.drawable.pandora_32,	
				R.drawable.paypal_32,
				R.drawable.picasa_32,
				R.drawable.plurk_32,
				R.drawable.posterous_32,
				R.drawable.qik_32,
				R.drawable.readernaut_32,
				R.drawable.reddit_32,
				R.drawable.roboto_32,
				R.drawable.rss_32,
				R.drawable.sharethis_32,
				R.drawable.skype_32,
				R.drawable.stumbleupon_32,
				R.drawable.technorati_32,
				R.drawable.tumblr_32,
				R.drawable.twitter_32,
				R.drawable.viddler_32,
				R.drawable.vimeo_32,
				R.drawable.virb_32,
				R.drawable.windows_32,
				R.drawable.wordpress_32,
				R.drawable.xing_32,
				R.drawable.yahoo_32,
				R.drawable.yahoobuzz_32,
				R.drawable.yelp_32,
				R.drawable.youtube_32,
				R.drawable.ebay_32,
				R.drawable.ccamericanexpress_32,
				R.drawable.cccirrus_32,
				R.drawable.ccmastercard_32,
				R.drawable.ccvisa_32,
				R.drawable.linux_32,
				R.drawable.ubuntu_32,
				R.drawable.amazon_32,
				R.drawable.craiglist_32,
				R.drawable.appbrain_32,
				R.drawable.appbucket_32,
				R.drawable.windows_live_32,
				R.drawable.dishnetwork_32,
				R.drawable.att_32,
				R.drawable.android_32,
				R.drawable.playstation_32,
				R.drawable.google_finance_32,
				R.drawable.weather_32,
				R.drawable.netflix_32,
				R.drawable.maps_32,
				R.drawable.wii_32,
				R.drawable.bank_32,
				R.drawable.currency_dollar_32,
				R.drawable.currency_euro_32,
				R.drawable.currency_pound_32,
				R.drawable.currency_yuan_32,
				R.drawable.java_32,
				R.drawable.shell_32,
				R.drawable.ftp_32,
				R.drawable.cinema_32,
				R.drawable.terminal_32,
				R.drawable.bluetooth_32,
				R.drawable.shopping_girl_32,
				R.drawable.blinklist_32,
				R.drawable.diigo_32,
				R.drawable.furl_32,
				R.drawable.misterwong_32,
				R.drawable.blogmarks_32,
				R.drawable.bestbuy_32,
				R.drawable.directv_32,
				R.drawable.feedburner_32,
				R.drawable.forever21_32,
				R.drawable.sephora_32,
				R.drawable.verizon_32,
				R.drawable.wells_fargo_32,
				R.drawable.usps_32,
				R.drawable.starbucks_32,
				R.drawable.tmobile_32,
				R.drawable.redbox_32,
				R.drawable.add_icon_32
			};
	
	/**
	 * Index of add_icon_32, the last of the 120 entries in icons (0 to 119). It is also ids[0], so
	 * this icon is shown first.
	 */
	public static int ID_CUSTOM_ICON = 119;

	/**
	 * The value 120 appears nowhere in ids, so getAbsolutePosition returns -1 for it. It is also
	 * outside the indexes 0 to 119 of icons.
	 */
	public static int ID_CUSTOM_PHOTO = 120;
	
	/**
	 * 120 label resources, read only through getIconTextFromType, which indexes by absolute
	 * position. Entry k therefore labels the icon at position k (type ids[k]), not type k; for
	 * example, icontext000 belongs to position 0, which is type 119.
	 */
	public static int[] icontext = new int[]
     			   {
					R.string.icontext000,
					R.string.icontext001,
					R.string.icontext002,
					R.string.icontext003,
					R.string.icontext004,
					R.string.icontext005,
					R.string.icontext006,
					R.string.icontext007,
	        		R.string.icontext008,
	        		R.string.icontext009,
	        		R.string.icontext010,
	        		R.string.icontext011,
	        		R.string.icontext012,
	        		R.string.icontext013,
	        		R.string.icontext014,
	        		R.string.icontext015,
	        		R.string.icontext016,
	        		R.string.icontext017,
	        		R.string.icontext018,
	        		R.string.icontext019,
	        		R.string.icontext020,
	        		R.string.icontext021,
	        		R.string.icontext022,
	        		R.string.icontext023,
	        		R.string.icontext024,
	        		R.string.icontext025,
	        		R.string.icontext026,
	        		R.string.icontext027,
	        		R.string.icontext028,
	        		R.string.icontext029,
	        		R.string.icontext030,
	        		R.string.icontext031,
	        		R.string.icontext032,
	        		R.string.icontext033,
	        		R.string.icontext034,
	        		R.string.icontext035,
	        		R.string.icontext036,
	        		R.string.icontext037,
	        		R.string.icontext038,
	        		R.string.icontext039,
	        		R.string.icontext040,
	        		R.string.icontext041,
	        		R.string.icontext042,
	        		R.string.icontext043,
	        		R.string.icontext044,
	        		R.string.icontext045,
	        		R.string.icontext046,
	        		R.string.icontext047,
	        		R.string.icontext048,
	        		R.string.icontext049,
	        		R.string.icontext050,
	        		R.string.icontext051,
	        		R.string.icontext052,
	        		R.string.icontext053,
	        		R.string.icontext054,
	        		R.string.icontext055,
	        		R.string.icontext056,
	        		R.string.icontext057,
	        		R.string.icontext058,
	        		R.string.icontext059,
	        		R.string.icontext060,
	        		R.string.icontext061,
	        		R.string.icontext062,
	        		R.string.icontext063,
	        		R.string.icontext064,
	        		R.string.icontext065,
	        		R.string.icontext066,
	        		R.string.icontext067,
	        		R.string.icontext068,
	        		R.string.icontext069,
	        		R.string.icontext070,
	        		R.string.icontext071,
	        		R.string.icontext072,
	        		R.string.icontext073,
	        		R.string.icontext074,
	        		R.string.icontext075,
	        		R.string.icontext076,
	        		R.string.icontext077,
	        		R.string.icontext078,
	        		R.string.icontext079,
	        		R.string.icontext080,
	        		R.string.icontext081,
	        		R.string.icontext082,
	        		R.string.icontext083,
	        		R.string.icontext084,
	        		R.string.icontext085,
	        		R.string.icontext086,
	        		R.string.icontext087,
	        		R.string.icontext088,
	        		R.string.icontext089,
	        		R.string.icontext090,
	        		R.string.icontext091,
	        		R.string.icontext092,
	        		R.string.icontext093,
	        		R.string.icontext094,
	        		R.string.icontext095,
	        		R.string.icontext096,
	        		R.string.icontext097,
	        		R.string.icontext098,
	        		R.string.icontext099,
	        		R.string.icontext100,
	        		R.string.icontext101,
	        		R.string.icontext102,
	        		R.string.icontext103,
	        		R.string.icontext104,
	        		R.string.icontext105,
	        		R.string.icontext106,
	        		R.string.icontext107,
	        		R.string.icontext108,
	        		R.string.icontext109,
	        		R.string.icontext110,
	        		R.string.icontext111,
	        		R.string.icontext112,
	        		R.string.icontext113,
	        		R.string.icontext114,
	        		R.string.icontext115,
	        		R.string.icontext116,
	        		R.string.icontext117,
	        		R.string.icontext118,
	        		R.string.icontext119
	
     
     };
	
	
	/**
	 * Maps display position to type. Position p shows icons[ids[p]]; for example, ids[4] is 91,
	 * the bank drawable. It holds 120 entries, the same length as icontext and iconsite, which are
	 * indexed by the same positions. If a type appeared twice, getAbsolutePosition would only ever
	 * find the first one.
	 */
	public static int[] ids = new int[]
	         {
		119, 	// add own custom icon
				0,
				1,
				2,
				91,
				3,
				92,
				93,
				94,
				95,
				4,
				102,
				5,
				71,
				72,
				73,
				74,
				6,
				77,
				84,
				79,
				80,
				7,
				83,
				8,
				108,
				9,
				107,
				101,
				103,
				10,
				11,
				99,
				78,
				12,
				13,
				14,
				15,
				16,
				104,
				109,
				82,
				17,
				18,
				70,
				19,
				20,
				21,
				110,
				22,
				111,
				23,
				98,
				105,
				24,
				25,
				86,
				89,
				26,
				27,
				28,
				29,
				30,
				31,
				96,
				32,
				33,
				34,
				35,
				75,
				106,
				36,
				37,
				38,
				39,
				88,
				40,
				41,
				42,
				43,
				44,
				45,
				46,
				85,
				47,
				48,
				49,
				50,
				118,
				51,
				52,
				53,
				112,
				54,
				55,
				116,
				56,
				57,
				97,
				100,
				117,
				58,
				59,
				76,
				115,
				113,
				60,
				61,
				62,
				87,
				114,
				90,
				63,
				81,
				64,
				65,
				66,
				67,
				68,
				69
	};
	
	public static String[] iconsite = new String[]
	{
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"www.",
			"www.americanexpress.com",
			"www.mastercard.com",
			"www.mastercard.com",
			"www.visa.com",
			"www.aim.com",
			"www.amazon.com",
			"www.android.com",
			"www.appbrain.com",
			"www.appbucket.net",
			"www.apple.com",
			"www.att.com",
			"www.bebo.com",
			"www.bestbuy.com",
			"www.blogger.com",
			"blogmarks.net",
			"",
			"www.blinklist.com",
			"www.brightkite.com",
			"www.cargocollective.com",
			"www.",
			"www.craiglist.org",
			"delicious.com",
			"www.designfloat.com",
			"www.designmoo.com",
			"www.deviantart.com",
			"www.digg.com",
			"www.diigo.com",
			"www.directv.com",
			"www.dishnetwork.com",
			"www.dopplr.com",
			"www.dribbble.com",
			"www.ebay.com",
			"www.ember.com",
			"www.evernote.com",
			"www.facebook.com",
			"www.feedburner.com",
			"www.flickr.com",
			"www.forever21.com",
			"www.friendfeed.com",
			"",
			"www.furl.net",
			"www.gamespot.com",
			"www.google.com",
			"www.google.com/finance",
			"www.google.com/maps",
			"voice.google.com",
			"wave.google.com",
			"www.google.com/talk",
			"gowalla.com",
			"listen.grooveshark.com",
			"www.ilike.com",
			"www.java.com",
			"www.komodomedia.com",
			"www.komodomedia.com",
			"www.lastfm.com",
			"www.linkedin.com",
			"www.linux.org",
			"www.mister-wong.com",
			"www.mixx.com",
			"www.mobileme.com",
			"mynameise.com",
			"www.myspace.com",
			"www.netflix.com",
			"www.netvibes.com",
			"www.newsvine.com",
			"openid.net",
			"www.orkut.com",
			"www.pandora.com",
			"www.paypal.com",
			"picasa.google.com",
			"www.playstation.com",
			"www.plurk.com",
			"posterous.com",
			"qik.com",
			"readernaut.com",
			"www.redbox.com",
			"www.reddit.com",
			"www.roboto.com",
			"www.rss.com",
			"www.sephora.com",
			"www.sharethis.com",
			"www.skype.com",
			"www.starbucks.com",
			"www.stumbleupon.com",
			"technorati.com",
			"",
			"",
			"www.t-mobile.com",
			"www.tumblr.com",
			"www.twitter.com",
			"www.ubuntu.com",
			"www.usps.com",
			"www.verizonwireless.com",
			"www.viddler.com",
			"vimeo.com",
			"www.virb.com",
			"",
			"www.wellsfargo.com",
			"wii.nintendo.com",
			"www.windows.com",
			"www.windowslive.com",
			"wordpress.org",
			"www.xing.com",
			"www.yahoo.com",
			"buzz.yahoo.com",
			"www.yelp.com",
			"www.youtube.com"
	};
	
	/**
	 * Only static members exist, so instances are blocked.
	 */
	private IconResourceManager()
	{
	}
	
	
	/*
	 * Gets the current icon IDResource on the icons array. Returns 0 if there was an error
	 */
	
	public static int getIconId(int position)
	{
		// 0 is the failure value; it is not a valid Android resource ID, so callers can tell it
		// apart from a real drawable.
		int id = 0;
		// The bounds check covers ids only. The icons lookup below relies on every value in ids
		// being an index between 0 and 119.
		if( ( position >= 0 ) && ( position < ids.length ) )
		{
			// Two-step lookup: position to type, then type to drawable. Position 1 gives type 0
			// and email_32; position 0 gives type 119 and the add-icon drawable.
			int x = ids[position];
			id = icons[x];
		}
		return id;
	}
	
	

	/*
	 *	Gets the type of the icon depending on the position. 
	 */
	public static int getTypeFromAbsolutePosition(int position)
	{
		// Out-of-range positions yield 0. That is also the real type stored at position 1, so a 0
		// result alone does not reveal a bad position.
		int result = 0;
		if((position >=0) && (position < ids.length))
		{
			result = ids[position];			
		}
		return result;
	}
	
	
	/*
	 * getAbsolutePosition(int type)
	 * Gets the absolute rel position, returns -1 if unsuccessful. This is a linear search over ids.
	 */
	public static int getAbsolutePosition(int type)
	
	{
		// Stops at the first match, which takes up to 120 comparisons.
		boolean finished = false;
		
		int i = 0;
		// Stays -1 when no entry of ids equals type, and that -1 is what the caller receives.
		int abspos = -1;

		while( ( i < ids.length) && ( ! finished ) )
		{
			// Example: type 5 is first found at i = 12, so 12 is returned.
			if( ids[i] == type )
			{
				abspos = i;
				finished = true;
			}
			else
			{
				// i only advances on a miss, so when the loop ends after a match, i still equals
				// abspos.
				i++;
			}
		}		
		return abspos;
	}
	
	/**
	 * Types index icons directly, so no search is needed. There is no bounds check: a type outside
	 * 0 to 119 throws ArrayIndexOutOfBoundsException.
	 */
	public static int getIconIdFromType( int type )
	{
		return icons[ type ];
	}
	
	/**
	 * A type is first turned into its display position, because icontext is ordered by position.
	 */
	public static int getIconTextFromType( int type )
	{
		// If type is not in ids, the index is -1 and ArrayIndexOutOfBoundsException is thrown.
		return icontext[ getAbsolutePosition( type ) ];
	}
	
	public static String getIconSiteFromType( int type )
	{
		return iconsite[ getAbsolutePosition( type ) ];
	}
}
