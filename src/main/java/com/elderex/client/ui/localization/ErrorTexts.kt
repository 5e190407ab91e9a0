/*
 * Turns an AppError into the text the user reads, in Chinese or English. localizedMessage builds
 * the full message from the code's sentence followed by the code value in brackets. text gives the
 * sentence alone and is the source both rely on. The mapping is one when over the error codes,
 * each giving a Chinese and English pair that is chosen at the end by the requested language.
 */
package com.elderex.client.ui.localization

import com.elderex.client.data.error.AppError
import com.elderex.client.data.error.AppErrorCode

/**
 * What the user reads for an error: the plain sentence for its code, then the code itself, which
 * support can look up. The detail never appears here; it is for diagnostics only.
 */
fun AppError.localizedMessage(language: AppLanguage): String =
    language.localized("${code.text(language)}（${code.value}）", "${code.text(language)} (${code.value})")

/** The plain sentence alone, for places that show the code beside it. */
internal fun AppErrorCode.text(language: AppLanguage): String {
    // A when used as an expression with no else branch must cover every code. Adding a code to
    // AppErrorCode therefore fails to compile until a pair is added here. Each branch yields a
    // Pair that is destructured into the two texts.
    val (zh, en) = when (this) {
        // Each pair lists the Chinese text first and the English second. The destructuring relies
        // on that order, so swapping a pair would give each language the other's text.
        AppErrorCode.DEVICE_OFFLINE -> "手机未联网" to "This phone is offline"
        AppErrorCode.CONNECTION_FAILED -> "无法连接到服务" to "Couldn't reach the service"
        AppErrorCode.HANDSHAKE_TIMEOUT -> "连接建立超时" to "The connection took too long to open"
        AppErrorCode.GATEWAY_NOT_RUNNING -> "服务未在运行" to "The service isn't running"
        // The sign-in and account sentences tell the user what to do next, because apart from the
        // code this sentence is all they read.
        AppErrorCode.AUTHENTICATION_FAILED -> "身份验证失败，请检查登录信息" to "Sign-in failed. Check your credentials"
        // Expiry, revocation and sign-in elsewhere all end with the same request to sign in again,
        // so only the stated cause differs.
        AppErrorCode.ACCOUNT_SESSION_EXPIRED -> "登录已过期，请重新登录" to "Your sign-in expired. Sign in again"
        AppErrorCode.ACCOUNT_SESSION_REVOKED -> "登录已被撤销，请重新登录" to "Your sign-in was revoked. Sign in again"
        AppErrorCode.ACCOUNT_SESSION_REUSED -> "账号已在别处登录，请重新登录" to "Your account signed in elsewhere. Sign in again"
        AppErrorCode.ACCOUNT_RATE_LIMITED -> "请求过于频繁，请稍后再试" to "Too many requests. Try again later"
        AppErrorCode.ACCOUNT_DISABLED -> "账号不可用" to "This account is unavailable"
        AppErrorCode.ACCOUNT_SERVICE_UNAVAILABLE -> "账号服务暂时不可用" to "The account service is unavailable"
        AppErrorCode.ACCOUNT_DESKTOP_REQUIRED -> "请先在电脑端完成设置" to "Finish setup on your computer first"
        AppErrorCode.ACCOUNT_DEVICE_REQUIRED -> "请重新绑定这台设备" to "Link this device again"
        AppErrorCode.ACCOUNT_DEVICE_UNAVAILABLE -> "绑定的设备不可用" to "The linked device is unavailable"
        AppErrorCode.RPC_FAILED -> "服务请求失败" to "The service request failed"
        // The SESSION_ codes speak to the user of a chat, not a session.
        AppErrorCode.SESSION_NOT_FOUND -> "会话已不存在" to "This chat no longer exists"
        AppErrorCode.SESSION_OWNED_ELSEWHERE -> "会话正在其他设备上使用" to "This chat is in use on another device"
        AppErrorCode.SESSION_TOO_LARGE -> "会话内容过大" to "This chat is too large"
        AppErrorCode.SESSION_TRANSCRIPT_UNAVAILABLE -> "无法读取会话记录" to "Couldn't load the chat transcript"
        AppErrorCode.HISTORY_INCOMPLETE -> "聊天记录不完整" to "The chat history is incomplete"
        AppErrorCode.ARCHIVE_INCOMPATIBLE -> "服务不支持归档" to "The service doesn't support archiving"
        AppErrorCode.SESSION_ARCHIVE_REFUSED -> "服务拒绝了归档" to "The service refused to archive"
        AppErrorCode.SESSION_ARCHIVE_UNCONFIRMED -> "归档结果未确认" to "Archiving wasn't confirmed"
        AppErrorCode.SESSION_MUTATION_REFUSED -> "服务拒绝了此操作" to "The service refused this change"
        AppErrorCode.SESSION_MUTATION_UNCONFIRMED -> "操作结果未确认" to "The change wasn't confirmed"
        AppErrorCode.SESSION_DELETE_IN_USE -> "会话正在使用，无法删除" to "This chat is in use and can't be deleted"
        AppErrorCode.MESSAGE_SEND_FAILED -> "消息发送失败" to "The message wasn't sent"
        // Unlike MESSAGE_SEND_FAILED, this code says the outcome is unknown, so the user is not
        // told the message failed when it may have arrived.
        AppErrorCode.MESSAGE_OUTCOME_UNKNOWN -> "不确定消息是否已送达" to "Not sure whether the message arrived"
        AppErrorCode.MESSAGE_JOURNAL_FAILED -> "无法保存待发消息" to "Couldn't save the message before sending"
        AppErrorCode.UNSENT_ATTACHMENTS_LOST -> "未发送的附件已丢失" to "The unsent attachments were lost"
        AppErrorCode.UNKNOWN_NOTICE_REMOVE_FAILED -> "无法移除此提示" to "Couldn't dismiss this notice"
        // UPLOAD_TOO_LARGE says the file can't be sent, while UPLOAD_SERVER_LIMIT says it exceeds
        // the service's own limit.
        AppErrorCode.UPLOAD_TOO_LARGE -> "文件太大，无法发送" to "The file is too large to send"
        AppErrorCode.UPLOAD_SERVER_LIMIT -> "文件超过服务上限" to "The file exceeds the service limit"
        AppErrorCode.FILE_READ_FAILED -> "无法读取文件" to "Couldn't read the file"
        AppErrorCode.ARTIFACT_DOWNLOAD_FAILED -> "文件下载失败" to "The file download failed"
        AppErrorCode.ATTACHMENT_NO_VIEWER -> "没有可打开此文件的应用" to "No app can open this file"
        AppErrorCode.UPLOAD_BUSY -> "服务正忙，请稍后再发" to "The service is busy. Send again shortly"
        AppErrorCode.ARTIFACT_CHANGED -> "文件已在服务端更改" to "The file changed on the service"
        AppErrorCode.ARTIFACT_TOO_LARGE -> "文件太大，无法在此获取" to "The file is too large to fetch here"
        AppErrorCode.ARTIFACT_STORAGE_FULL -> "手机存储空间不足" to "Not enough storage on this phone"
        AppErrorCode.ARTIFACT_REFERENCE_EXPIRED -> "文件链接已过期" to "The file link has expired"
        AppErrorCode.PREVIEW_TOO_LARGE -> "内容太大，无法预览" to "Too large to preview"
        AppErrorCode.PREVIEW_RENDER_FAILED -> "预览显示失败" to "The preview couldn't be shown"
        AppErrorCode.PDF_RENDER_DEPENDENCY_MISSING -> "服务缺少 PDF 处理组件" to "The service can't process PDFs"
        // The MODEL_SYNC_ texts cover syncing model settings. RESET asks for a refresh, and
        // PENDING says an earlier change is still going through.
        AppErrorCode.MODEL_SYNC_INVALID -> "模型设置无效" to "The model setting is invalid"
        AppErrorCode.MODEL_SYNC_QUOTA -> "待同步的更改过多" to "Too many changes waiting to sync"
        AppErrorCode.MODEL_SYNC_CONFLICT -> "此更改与其他设备冲突" to "This change conflicts with another device"
        AppErrorCode.MODEL_SYNC_RESET -> "同步数据已重置，请刷新" to "Sync data was reset. Refresh"
        AppErrorCode.MODEL_SYNC_PENDING -> "上一次更改仍在同步" to "The previous change is still syncing"
        AppErrorCode.MODEL_SYNC_STORAGE -> "无法保存同步数据" to "Couldn't save sync data"
        AppErrorCode.INSTANCE_MODELS_FAILED -> "无法读取模型设置" to "Couldn't load model settings"
        AppErrorCode.INSTANCE_MODELS_CONFLICT -> "模型设置已被其他设备更改" to "Model settings changed on another device"
        AppErrorCode.INSTANCE_MODELS_READ_ONLY -> "没有修改模型设置的权限" to "You can't change these model settings"
        AppErrorCode.UPDATE_DOWNLOAD_FAILED -> "更新下载失败" to "The update download failed"
        AppErrorCode.UPDATE_STORAGE_FULL -> "存储空间不足，无法下载更新" to "Not enough storage for the update"
        AppErrorCode.UPDATE_CLEANUP_FAILED -> "无法清理更新文件" to "Couldn't clean up update files"
        AppErrorCode.VIDEO_PLAYBACK_FAILED -> "视频无法播放" to "The video can't be played"
        AppErrorCode.VIDEO_CACHE_FAILED -> "视频缓存操作失败" to "The video cache action failed"
        AppErrorCode.VIDEO_CACHE_CAPACITY -> "视频缓存已满" to "The video cache is full"
        AppErrorCode.VIDEO_SPEED_UNSUPPORTED -> "不支持此播放速度" to "This playback speed isn't supported"
        AppErrorCode.VIDEO_NOTES_INVALID -> "批注内容无效" to "The note is invalid"
        AppErrorCode.VIDEO_NOTES_EXPORT -> "批注导出失败" to "Exporting the notes failed"
        AppErrorCode.VIDEO_NOTES_STORAGE -> "无法保存批注" to "Couldn't save the notes"
        // An empty recording gets its own sentence rather than falling under a storage failure.
        AppErrorCode.VOICE_EMPTY -> "没有录到声音" to "No sound was recorded"
        AppErrorCode.VOICE_STORAGE_FAILED -> "无法保存录音" to "Couldn't save the recording"
        // UNKNOWN gets a general sentence. localizedMessage still appends the code value to it, so
        // the user has something to quote.
        AppErrorCode.UNKNOWN -> "发生未知错误" to "Something went wrong"
    }
    // Returns zh for ZH and en for any other language, e.g. DEVICE_OFFLINE in English gives This
    // phone is offline. localizedMessage then appends the code value in brackets.
    return language.localized(zh, en)
}
