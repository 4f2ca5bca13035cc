package com.caldatix.interfas;

public interface HttpInterface {
	
	/**
	 * Values placed in Message.what by HttpPost's worker; its handler maps success and the four
	 * failure codes to requestSuccess or requestFail.
	 */
	int Handler_TimeOutException    = 0;      //请求超时异常
	int Handler_URLException        = 1;      //URL请求方式错误
	int Handler_IOException         = 2;      //IO异常
	int Handler_NullExcption		= 3; 	  //空指针异常
	int Handler_Success             = 4;      //请求成功
	int Handler_Empty               = 5;      //数据为空
	int Handler_Download_Done       = 6;      //下载完成
	int Handler_Download_Remind			 = 7; 	  //下载提示
	int Handler_File_NotCreate			 = 8; 	  //文件创建失败
	
	/**
	 * 请求成功
	 * @param json
	 */
	void requestSuccess(String json);
	
	/**
	 * 请求失败
	 * @param errorMessage
	 */
	void requestFail(String errorMessage);

}
