/*
 * An abstract BaseActivity subclass that adds no members of its own.
 */
package com.zaldelia.lib.ui.activity

abstract class BaseCompatActivity : BaseActivity() {
}
