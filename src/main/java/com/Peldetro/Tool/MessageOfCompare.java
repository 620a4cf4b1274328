/*
 * Answers a client's version string with feature entries in "name/STATE" form. A version equal to
 * versionStr gets that string twice. An older numeric version gets Result after the ResultList
 * change lists from that version onward are applied. Any other version gets versionStr alone. Only
 * "/NOUSE" changes take effect, and they rewrite Result in place, so they stay on this instance.
 */
package com.Peldetro.Tool;

/**比对消息增加功能并返回
 */
public class MessageOfCompare {
	
	private static String versionStr = "0";
	private static int versionNum = 0;
	
	//结果的数组
	
	private String[] Result = {"演示/USE","认真听讲/USE","讨论/USE","征求意见/USE","提问/USE"
			,"白板答题/USE","图片传输/USE","收发文件/USE","同步下载/USE","学生监控/USE","随堂评价/USE","锁定/USE"
			,"远程关机/USE","分组/USE","举手列表/USE"};
	
	private int ResultLength = 15;
	
	//每次更新新增改变的结果
	private String[][] ResultList= {
			{"演示/USE","认真听讲/USE","讨论/USE","征求意见/USE","提问/USE"
				,"白板答题/USE","图片传输/USE","收发文件/USE","同步下载/USE","学生监控/USE","随堂评价/USE","锁定/USE"
				,"远程关机/USE","分组/USE","举手列表/USE"}
			
	};

	public String[] getResultForTea(String ver){
		if(ver.equals(versionStr)){
			String Ver[] = {versionStr,versionStr};
			return Ver;
		}
		
		// Throws NumberFormatException for a non-numeric version.
		int ClientVersion = Integer.parseInt(ver);
		
		if(versionNum > ClientVersion){	
			GetTrueResult(ver, ClientVersion);
			return Result; 
		}else{
			String Ver[] = {versionStr};
			return Ver;
		}
	}
	
	private void GetTrueResult(String ver,int ClientVersion){
		for(int i = ClientVersion;i <= versionNum-1;i++)
		{
			// List i+1 holds the changes of version i+1, so a client at 2 with versionNum 4 gets
			// lists 3 and 4.
			int arrLength = ResultList[i+1].length;
			for(int j =0;j < arrLength;j++){
				CompareWithResult(SplitStringToArr(ResultList[i+1][j]));
			}
		}
	}
	
	private void CompareWithResult(String[] arr){
		
		String type = arr[0];
		String act = arr[1];
		
		if(act.equals("NOUSE")){//隐藏该模块
			for(int i = 0 ; i  < ResultLength ; i++){
				String name = SplitStringToArr(Result[i])[0];
				if(type.equals(name)) {
					Result[i] = name + "/NOUSE";
					return;
				}
			}
		}
	}
	
	private String[] SplitStringToArr(String str){
		return str.split("/");
	}
	
}
