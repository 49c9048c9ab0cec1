package cz.talrotro.paylog.ui.screens

/** Druh zachycené položky, kterou uživatel uložil jinak než jako výdaj nebo příjem. */
enum class CaptureSubtype { DONATION_PAYMENT }
