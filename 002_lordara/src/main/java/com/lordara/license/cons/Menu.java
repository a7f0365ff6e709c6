package com.lordara.license.cons;

import java.io.IOException;

/**
 * 선택하면 ActionListener 에 전달되는 메뉴 항목
 */
public class Menu extends Component {
	public Menu(String name) {
		setName(name);
	}

	public void print(OutputHandle out) throws IOException {
		out.print(getName());
	}
}
