/*
 * Three Compose form inputs built on Material3 OutlinedTextField, each stacking a title, the
 * field, optional messages and a closing spacer. None of them stores the text: the caller keeps
 * the value in its own state and writes back whatever the change callback delivers, otherwise
 * typed characters do not stay. CustomTextInput passes edits through a length filter first.
 * CustomPasswordInput keeps its own remembered flag that switches masking on and off.
 * CustomPhoneNumberInput works on TextFieldValue, so cursor and selection also travel between the
 * field and the caller.
 */
package com.norlelio.thefoodpurveyor.ui.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowColumn
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norlelio.thefoodpurveyor.ui.theme.body2
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.lightGrey
import com.norlelio.thefoodpurveyor.ui.theme.mainBlack
import com.norlelio.thefoodpurveyor.ui.theme.plum
import com.norlelio.thefoodpurveyor.ui.theme.subText
import com.norlelio.thefoodpurveyor.ui.theme.typography

/**
 * General text field whose keyboard is shaped only by keyboardType, imeAction and capitalization,
 * combined inside into one KeyboardOptions. Edits reach onValueChange only while within maxLength,
 * and supportingText appears only when isError is true.
 */
@Composable
fun CustomTextInput(
    title: String ="",
    subtitle:String ="",
    value:String,
    modifier: Modifier = Modifier,
    label: String? = null,
    keyboardType: KeyboardType = KeyboardType.Text,
    onValueChange:(String) -> Unit = {},
    focusRequester: FocusRequester = FocusRequester(),
    enabled:Boolean = true,
    height:Dp = 50.dp,
    singleLine:Boolean =true,
    supportingText: String = "",
    isError : Boolean = false,
    unfocusedBorderColor : Color  = lightGrey,
    textColor: Color = mainBlack,
    focusedBorderColor: Color = plum,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    capitalization: KeyboardCapitalization = KeyboardCapitalization.None,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    maxLines: Int = 1,
    minLines: Int = 2,
    imeAction: ImeAction = ImeAction.Done,
    textAlign: TextAlign = TextAlign.Start,
    maxLength: Int = Int.MAX_VALUE
){
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    Column(Modifier.fillMaxWidth()) {
        FlowColumn() {
            // The title is always drawn, even as an empty string; the subtitle below it is skipped
            // when empty and, when shown, is padded on its end and bottom sides only.
            CustomText(text = title, style = typography.body2)
            if(subtitle.isNotEmpty()){
                CustomText(
                    text = subtitle,
                    style = typography.subText,
                    color = plum,
                    modifier = Modifier.padding(0.dp,0.dp,defaultDimensions.small,defaultDimensions.small))
            }
        }
        Spacer(Modifier.height(defaultDimensions.extraSmall))
         // This local value, not the keyboardOptions parameter of the same name, is what the field
         // receives.
         val keyboardOptions = KeyboardOptions(
            keyboardType = keyboardType,
            imeAction = imeAction,
             capitalization = capitalization
        )
        // Starts from the ambient text style and overrides only colour and alignment, so font size
        // and family still follow LocalTextStyle.
        val textStyle = LocalTextStyle.current.copy(color = textColor, textAlign = textAlign)
        // Input longer than maxLength is dropped instead of being passed on
        val onValueChangeLimited = remember(maxLength, onValueChange) {
            { input: String ->
                if (input.length <= maxLength) {
                    // With maxLength 10 and 10 characters already present, one more keystroke
                    // yields an 11-character input that is dropped, so the field keeps showing the
                    // old 10. A paste that would give 15 characters is dropped whole, not cut to
                    // 10. The default Int.MAX_VALUE lets every edit through.
                    onValueChange(input)
                }
            }
        }


        // The placeholder shows label, or nothing when it is null. The cursor takes
        // focusedBorderColor. The border while focused takes the unfocusedBorderColor parameter,
        // and the border while unfocused is always lightGrey. Error state switches the cursor and
        // border to red.
        OutlinedTextField(
            value,
            onValueChange = onValueChangeLimited,
            modifier = Modifier
                .height(height)
                .fillMaxWidth(),

            enabled = enabled,
            readOnly = false,
            textStyle = textStyle,
            singleLine = singleLine,
            placeholder = {
                CustomText(
                    text = label ?: "",
                    style = typography.body2,
                    color = lightGrey
                )
            },
             isError=isError,
             visualTransformation = visualTransformation,
             keyboardOptions = keyboardOptions,
             keyboardActions = keyboardActions,
            maxLines = maxLines,
            colors = OutlinedTextFieldDefaults.colors(
                cursorColor = focusedBorderColor,
                errorCursorColor = Color.Red,
                focusedBorderColor = unfocusedBorderColor,
                unfocusedBorderColor = lightGrey,
                errorBorderColor = Color.Red,
                errorTrailingIconColor = Color.Red
            )
        )
        // Both conditions are needed, so an error without a message adds no extra space under the
        // field.
        if (isError && supportingText.isNotEmpty()){
            Column {
                Spacer(Modifier.height(defaultDimensions.small))
                CustomText(
                    text = supportingText,
                    modifier = Modifier.fillMaxWidth(),
                    color=Color.Red,
                    style = typography.subText,
                )
            }
        }
        // The medium gap after each input keeps stacked fields apart in a form.
        Spacer(Modifier.height(defaultDimensions.medium))
    }
}

/**
 * Password field whose edits pass straight to onValueChange with no length limit. Masking is
 * controlled by a flag held inside this composable, so the caller cannot set or read whether the
 * text is visible.
 */
@Composable
fun CustomPasswordInput(
    title: String ="Passsword",
    value:String,
    hint: String ="",
    keyboardType: KeyboardType = KeyboardType.Password,
    showVisibilityToggle: Boolean = true,
    onValueChange: (String) -> Unit = {},
    focusRequester: FocusRequester = FocusRequester(),
    enabled:Boolean = true,
    supportingText:String = "",
    isError:Boolean = false,
    capitalization: KeyboardCapitalization = KeyboardCapitalization.None,
    singleLine: Boolean = true,
    maxLines: Int = 1,
    height:Dp = 50.dp,
    imeAction: ImeAction = ImeAction.Done,
    focusedBorderColor: Color = MaterialTheme.colors.primary,
    textColor: Color = Color.Black,
    fontSize: TextUnit = 14.sp,
    fontWeight: FontWeight = FontWeight.Normal,
    textAlign: TextAlign = TextAlign.Start,
) {
    // Starts false so the text is masked when first shown; remember keeps the choice across
    // recompositions but resets it if this composable leaves the composition.
    var passwordVisible by remember { mutableStateOf(false) }
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    Column(Modifier.fillMaxWidth()) {
        CustomText(title, style = typography.body2)

        Spacer(Modifier.height(defaultDimensions.extraSmall))
        // The text stays masked until the icon is pressed; with the toggle hidden it is always
        // masked.
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier
                .height(height)
                .fillMaxWidth(),

            enabled = enabled,
            readOnly = false,
            textStyle = LocalTextStyle.current.copy(textAlign = textAlign),

            singleLine = false,
            trailingIcon = {
                if (showVisibilityToggle) {
                    // Flipping the flag triggers recomposition, which swaps both the icon and the
                    // visual transformation below. The open-eye icon is shown while the text is
                    // visible.
                    IconButton(onClick = { passwordVisible = !passwordVisible }) {
                        Icon(
                            imageVector = if (passwordVisible) Icons.Filled.Visibility else Icons.Filled.VisibilityOff,
                            contentDescription = "",
                            modifier = Modifier.size(20.dp)
                        )
                    }
                }
            },

            isError = isError,

            visualTransformation = if (!passwordVisible) PasswordVisualTransformation() else VisualTransformation.None,
            keyboardOptions = KeyboardOptions(
                keyboardType = keyboardType,
                imeAction = imeAction,
                capitalization = capitalization
            ),

            colors = OutlinedTextFieldDefaults.colors(
                errorCursorColor = Color.Red,
                unfocusedBorderColor = lightGrey,
                errorBorderColor = Color.Red,
                errorTrailingIconColor = Color.Red
            )
        )
    }
    // Shown whenever isError is set, even with an empty supportingText, in which case only the
    // small spacer and an empty line appear. This block sits after the inner Column, in the layout
    // that hosts this composable.
    if(isError){
        Column {
            Spacer(Modifier.height(defaultDimensions.small))
            CustomText(
                text = supportingText,
                style = typography.subText,
                color=Color.Red,
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
    // Medium gap after the input, as in the other fields.
    Spacer(Modifier.height(defaultDimensions.medium))
}


/**
 * Phone field working on TextFieldValue, so the caller receives selection and composition along
 * with the text and must hand the same object back. Characters are not filtered; the phone
 * keyboard type only affects which soft keyboard appears.
 */
@Composable
fun CustomPhoneNumberInput(
    title: String ="Mobile Number",
    value:TextFieldValue,
    onValueChange:(TextFieldValue) -> Unit = {},
    errorText: String = "",
    isError: Boolean = false,
    enabled:Boolean = true,
    helperText: String? = null,
    height:Dp = 50.dp
){
    val keyboardController = LocalSoftwareKeyboardController.current
    Column(Modifier.fillMaxWidth()) {
        CustomText(text = title, style = typography.body2)
        Spacer(Modifier.height(defaultDimensions.extraSmall))

        val keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Phone,
            imeAction = ImeAction.Done
        )

        // The controller can be null when no software keyboard is available, and the safe call
        // then makes Done do nothing. Done hides the keyboard but leaves focus on the field.
        val keyboardActions = KeyboardActions(onDone = {  keyboardController?.hide() })


        OutlinedTextField(
            value,
            onValueChange = onValueChange,
            modifier = Modifier
                .height(height)
                .fillMaxWidth(),

            enabled = enabled,
            readOnly = false,
            textStyle = LocalTextStyle.current,
            isError = isError,

            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,

            singleLine = true,
            colors = OutlinedTextFieldDefaults.colors(
                errorCursorColor = Color.Red,
                unfocusedBorderColor = lightGrey,
                errorBorderColor = Color.Red,
                errorTrailingIconColor = Color.Red
            )
        )
        // Only a null helperText hides this block; an empty string still adds the spacer and an
        // empty centred line.
        helperText?.let {
            Column {
                Spacer(Modifier.height(defaultDimensions.small))
                CustomText(
                    text = it,
                    textAlign = TextAlign.Center,
                    style = typography.subText,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }

        // Placed after the helper text, so with both present the error line sits lowest. It is
        // shown whenever isError is set, even if errorText is empty.
        if(isError ){
            Column {
                    Spacer(Modifier.height(defaultDimensions.small))
                    CustomText(
                        text = errorText,
                        style = typography.subText,
                        color = Color.Red,
                        modifier = Modifier.fillMaxWidth()
                    )

            }

        }
        // Medium gap separating this input from whatever follows.
        Spacer(Modifier.height(defaultDimensions.medium))
    }

}
