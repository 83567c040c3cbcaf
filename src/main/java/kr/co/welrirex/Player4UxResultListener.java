package kr.co.welrirex;

/**
 * Player4UxHelper calls only the data-object overloads, but implementors must still provide all
 * four.
 */
public interface Player4UxResultListener {
	// 컨텐츠 로딩가능 여부: 모바일에서 컨텐츠 로딩을 시작할 수
	// 있는지 여부를 알려줌.
	// success: 로딩 시작 가능 여부
	// errorMessage: 에러 메시지
	void onLoaded(Player4UxResultLoadedData data);

	// 컨텐츠 로딩가능 여부: 모바일에서 컨텐츠 로딩을 시작할 수
	// 있는지 여부를 알려줌.
	// success: 로딩 시작 가능 여부
	// errorMessage: 에러 메시지
	void onLoaded(boolean success, String errorMessage);

	// 컨텐츠 재생 결과: 해당 컨텐츠 플레이가 정상적으로 끝났는지
	// 여부를 알려줌.
	// endPlay: true - 정상 재생, false - 재생 도중 오류 발생
	// errorMessage: 오류인 경우 errorMessage 추가
	void onResult(Player4UxResultData data);

	// 컨텐츠 재생 결과: 해당 컨텐츠 플레이가 정상적으로 끝났는지
	// 여부를 알려줌.
	// endPlay: true - 정상 재생, false - 재생 도중 오류 발생
	// errorMessage: 오류인 경우 errorMessage 추가
	void onResult(boolean endPlay, String errorMessage);
}
