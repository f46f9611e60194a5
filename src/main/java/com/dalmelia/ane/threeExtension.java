package com.dalmelia.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * AIR 原生扩展的入口：AIR 运行时加载它并取得 threeExtensionContext
 */
public class threeExtension implements FREExtension {

    @Override
    public void initialize() {
    }

    @Override
    public FREContext createContext(String contextType) {
        // contextType is ignored, so every caller gets the one shared context.
        return threeExtensionContext.Instance();
    }

    @Override
    public void dispose() {
        // Instance() creates a context if none exists, and its dispose clears it again right away.
        threeExtensionContext.Instance().dispose();
    }
}
