package com.lordara.license.crypto;

import com.lordara.core.e2e.IniPluginE2ERandom;

/**
 * 치환표(PermutationTable)를 만드는 난수열. core.e2e 의 치환표와 같은 생성기(IniPluginE2ERandom)이다.
 */
class E2ERandom extends IniPluginE2ERandom {
}
