package com.instabug.library.invocation;

/**
 * Stand-in for the Instabug SDK's invocation modes (see com.instabug.library.Instabug).
 */
public enum InstabugInvocationMode {
    CHATS_LIST,
    NEW_FEEDBACK
}
