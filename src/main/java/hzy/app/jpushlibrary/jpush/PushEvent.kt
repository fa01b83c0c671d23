package hzy.app.jpushlibrary.jpush

/** Posted when a push message arrives: the screens showing orders reload. */
class PushEvent
