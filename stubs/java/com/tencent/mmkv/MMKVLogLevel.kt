// Stand-in for a key-value storage library whose native part runs only on Android devices:
// the log level that initialize takes (only the level the project passes).
package com.tencent.mmkv

enum class MMKVLogLevel {
    LevelError
}
