/*
 * A BaseCell that carries only an Int image value.
 */
package com.melvavik.payments.sdk.screens.terminal.cells

import com.melvavik.payments.sdk.common.cells.BaseCell

class AppCell(val image: Int) : BaseCell()
