/*
 * Holds the integer codes compared against ExercisePage.pageTypeId when the factories pick a
 * layout. The values are not contiguous.
 */
package com.youdao.crackingenglish.widget.exercise

object PageType {

  const val REPEAT_WORD = 0
  const val LISTEN_DIALOG = 1
  const val REPEAT_SENTENCE = 2
  const val LISTEN_SENTENCES_PPT = 3
  const val LISTEN_SENTENCES_PPT_KEY_WORD = 4
  const val REPEAT_DIALOG = 5
  const val CHOICE_TEXT = 10
  const val CHOICE_IMAGE = 15

  const val CHOICE_AUDIO = 17
  const val FILL_IN_WORD = 11
  const val FILL_IN_SENTENCE = 12
  const val TRANSLATE_DIALOG = 13
  const val SORT_SENTENCES = 14
  const val TRANSLATE_SENTENCE = 16

  /**
   * Returns true only for the listening types 1, 3 and 4. For example, 3 gives true and
   * REPEAT_SENTENCE (2) gives false.
   */
  fun typeOfListen(pageType: Int): Boolean {
    return when (pageType) {
      PageType.LISTEN_SENTENCES_PPT_KEY_WORD,
      PageType.LISTEN_SENTENCES_PPT,
      PageType.LISTEN_DIALOG -> true
      else -> false
    }
  }

}
