package com.lordara.license.cons;

import java.io.IOException;

/**
 * 콘솔 입력. 입력이 끝나면 readLine() 은 null 을 반환한다.
 */
public interface InputHandle {
	public String readLine() throws IOException;
}
