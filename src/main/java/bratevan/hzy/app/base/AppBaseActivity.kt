package bratevan.hzy.app.base

import hzy.app.networklibrary.base.BaseActivity

/** Base of the app's screens. */
abstract class AppBaseActivity : BaseActivity()
