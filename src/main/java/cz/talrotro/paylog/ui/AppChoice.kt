/*
 * Holds one app's package name, label and selection flag.
 */
package cz.talrotro.paylog.ui

data class AppChoice(
  val packageName: String,
  val label: String,
  val isSelected: Boolean
)
