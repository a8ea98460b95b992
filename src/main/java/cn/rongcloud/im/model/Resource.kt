package cn.rongcloud.im.model

enum class Status {
    SUCCESS, ERROR, LOADING
}

/** A request's state with its data, or the server's message on error. */
class Resource<T>(val status: Status, val data: T?, val message: String?)
