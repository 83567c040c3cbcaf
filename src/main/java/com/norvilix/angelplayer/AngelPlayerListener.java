package com.norvilix.angelplayer;

/**
 * AngelPlayerManager calls onLoaded and onEnd when bus events arrive.
 */
public interface AngelPlayerListener
{
	/**
	 * 콘텐츠 로드 후 호출됩니다.
	 * @param success 성공여부
	 * @param errorMessage 에러메시지
	 */
	void onLoaded(boolean success, String errorMessage);

	/**
	 * 플레이가 종료 후 호출됩니다.
	 * @param end 재생완료여부
	 * @param errorMessage 에러메시지
	 */
	void onEnd(boolean end, String errorMessage);

	/**
	 * 에러 발생 후 호출됩니다.
	 * @param errorMessage 에러 메시지
	 */
	void onError(String errorMessage);
}
