/*
 * Maps game item numbers to product codes for three billing channels, each a switch that returns
 * the empty string for any number it does not list. The MM and Wo tables cover items 1, 2, 6, 8,
 * 20, 31, 48 and 49; the game189 table covers only 1, 2, 6, 8 and 20.
 */
package com.welsatec.isp;

public class IspInfo {

	// ***************MobileMMSMS************
		public static final String MM_APP_ID = "YOUR_MM_APP_ID";
		public static final String MM_APP_KEY = "YOUR_MM_APP_KEY";
		/**
		 * Used by IAPListener.StartIap as the order code; an unlisted item yields an empty code
		 * there.
		 */
		public static String GetOrderIdMMSms(int iapname){
			String orderid = "";
			switch( iapname )
			{
			case 1:
				orderid = "30000788129814";
				break;
			case 2:
				orderid = "30000788129806";
				break;
			case 6:
				orderid = "30000788129804";
				break;
			case 8:
				orderid = "30000788129808";
				break;
			case 20:
				orderid = "30000788129810";
				break;
			case 31:
				orderid = "30000788129813";
				break;
			case 48:
				orderid = "30000788129811";
				break;
			case 49:
				orderid = "30000788129812";
				break;
			}
			return orderid;
		}
		
		// ***************game189********************
		public static String GetOrderIdGame189(int iapname){
			// Items 31, 48 and 49 fall through to the empty string here.
			String orderid = "";
			switch( iapname )
			{
			case 1:
				orderid = "117021";
				break;
				
			case 2:
				orderid = "117023";
				break;
				
			case 6:
				orderid = "117022";
				break;
				
			case 8:
				orderid = "117024";
				break;
			
			case 20:
				orderid = "117020";
				break;
			}
			return orderid;
		}

//-----------------WO---------------------
		public static String GetOrderIdWo(int iapid){
			String orderid = "";
			switch( iapid )
			{
			case 1:
				orderid = "3959";
				break;
				
			case 2:
				orderid = "3954";
				break;
				
			case 6:
				orderid = "3957";
				break;
				
			case 8:
				orderid = "3953";
				break;
			
			case 20:
				orderid = "3955";
				break;
				
			case 31:
				orderid = "3960";
				break;
				
			case 48:
				orderid = "3958";
				break;

			case 49:
				orderid = "3956";
				break;
			
			}
			return orderid;
		}
		
	
}
