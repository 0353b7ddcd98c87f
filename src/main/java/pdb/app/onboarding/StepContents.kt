/*
 * Draws the content of each onboarding step from a few shared pieces. Chip draws one selectable
 * label, ChipGrid lays items out in equal-width rows, and Picture shows either a bundled resource
 * or a loaded image. Each step function reads its step object for what to show and hands user
 * actions back through callbacks or model calls. Selection is always derived from values or ids
 * held in the step, so chips redraw when the model replaces the step. Apart from scroll positions,
 * only the bubble text field keeps state of its own.
 */
package pdb.app.onboarding

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import pdb.app.base.R
import pdb.app.onboarding.api.OnboardingCategory
import pdb.app.repo.Personality
import pdb.app.repo.profile.Subcategory
import pdb.app.wording.R as WordingR
import unnamed.AvatarStep
import unnamed.CategoryStep
import unnamed.DetailsStep
import unnamed.ExperienceOption
import unnamed.FormStep
import unnamed.GenderStep
import unnamed.IrlPlaceholder
import unnamed.LanguageType
import unnamed.ListState
import unnamed.OnboardingUiState
import unnamed.OptionsMode
import unnamed.OptionsStep
import unnamed.PersonalityIntroData
import unnamed.PersonalityStep
import unnamed.PhotoStep
import unnamed.StoryItem
import unnamed.SubcategoryStep

/** The choices of the gender step: what is sent, and the string that shows it. */
private val genders = listOf("female" to WordingR.string.gender_female, "male" to WordingR.string.gender_male, "nonbinary" to WordingR.string.gender_nonbinary)
/**
 * These pairs have the same shape as genders: the first value is what onPrefer sends and what
 * step.pronoun is compared with, and the second is the label's string.
 */
private val pronouns = listOf("women" to WordingR.string.prefer_women, "men" to WordingR.string.prefer_men, "everyone" to WordingR.string.prefer_everyone)

/** A chip that shows whether it is selected. */
@Composable
private fun Chip(text: String, selected: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // The padding before background acts as a 4 dp gap outside the pill. The padding after
    // clickable sits inside it, so the whole coloured pill is tappable.
    Text(
        text = text,
        modifier = modifier
            .padding(4.dp)
            .background(colorResource(if (selected) R.color.pbdgreen_04 else R.color.bg_02), RoundedCornerShape(20.dp))
            .border(1.dp, colorResource(if (selected) R.color.pbdgreen_04 else R.color.gray_03), RoundedCornerShape(20.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        color = colorResource(if (selected) R.color.white else R.color.gray_02),
        fontSize = 15.sp,
    )
}

/** Chips in rows of [columns]. */
@Composable
private fun <T> ChipGrid(items: List<T>, columns: Int, label: @Composable (T) -> String, selected: (T) -> Boolean, onClick: (T) -> Unit) {
    // Each grid scrolls on its own, so a long list scrolls within its own column.
    Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp)) {
        // chunked keeps the item order: 5 items in 2 columns give rows of 2, 2 and 1.
        items.chunked(columns).forEach { row ->
            Row(Modifier.fillMaxWidth()) {
                row.forEach { Chip(label(it), selected(it), Modifier.weight(1f)) { onClick(it) } }
                // Empty slots get weighted spacers so a short last row keeps the same chip width;
                // the row of 1 above gets one spacer.
                repeat(columns - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

/** The name step: the name, and the server's refusal of it. */
@Composable
fun FormStepContent(model: OnboardingViewModel, state: OnboardingUiState, step: FormStep) {
    Column(Modifier.padding(horizontal = 24.dp)) {
        // The field shows step.name, so a keystroke appears only once the model updates the step
        // after onNameChanged.
        OutlinedTextField(
            value = step.name,
            onValueChange = { model.onNameChanged(it) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            placeholder = { Text(stringResource(WordingR.string.onboarding_name_hint)) },
            isError = step.error,
        )
        // The message follows the same step.error flag that colours the field.
        if (step.error) Text(
            stringResource(WordingR.string.onboarding_name_error),
            Modifier.padding(top = 8.dp),
            color = colorResource(R.color.error_red),
        )
    }
}

/** The birth step: month and year; a full year asks the host to confirm the age. */
@Composable
fun DetailsStepContent(model: OnboardingViewModel, state: OnboardingUiState, step: DetailsStep) {
    Row(Modifier.padding(horizontal = 24.dp)) {
        OutlinedTextField(
            value = step.month,
            onValueChange = { if (it.length <= 2) model.onBirthChanged(it, step.year, step.year.length == 4) },
            modifier = Modifier.weight(1f),
            singleLine = true,
            label = { Text(stringResource(WordingR.string.onboarding_birth_month)) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        )
        Spacer(Modifier.width(16.dp))
        OutlinedTextField(
            value = step.year,
            onValueChange = { if (it.length <= 4) model.onBirthChanged(step.month, it, it.length == 4) },
            modifier = Modifier.weight(1f),
            singleLine = true,
            label = { Text(stringResource(WordingR.string.onboarding_birth_year)) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        )
    }
}

/** The gender step: the user's gender, then the gender the user prefers. */
@Composable
fun GenderStepContent(
    model: OnboardingViewModel,
    state: OnboardingUiState,
    step: GenderStep,
    onGender: (String) -> Unit,
    onPrefer: (String) -> Unit,
) {
    Column {
        // The selected chip is the one whose sent value equals step.gender. A tap passes that
        // value, such as nonbinary, not its label.
        ChipGrid(genders, 3, { stringResource(it.second) }, { it.first == step.gender }) { onGender(it.first) }
        Text(
            stringResource(WordingR.string.onboarding_prefer_title),
            Modifier.padding(24.dp),
            color = colorResource(R.color.gray_02),
            fontSize = 18.sp,
        )
        // Three columns fit all three choices in a single row.
        ChipGrid(pronouns, 3, { stringResource(it.second) }, { it.first == step.pronoun }) { onPrefer(it.first) }
    }
}

/** The MBTI step: the 16 types. */
@Composable
fun PersonalityStepContent(model: OnboardingViewModel, state: OnboardingUiState, step: PersonalityStep, onSelect: (Personality) -> Unit) {
    // Four per row lays 16 types out as 4 full rows. Each label is the type's personality text,
    // and selection matches by id.
    ChipGrid(step.options, 4, { it.personality }, { it.id == step.selectedId }, onSelect)
}

/** The experience step: its options, then (languages phase) the languages the user speaks and learns. */
@Composable
fun OptionsStepContent(
    step: OptionsStep,
    languageState: ListState,
    onItem: (ExperienceOption) -> Unit,
    onAdd: (LanguageType) -> Unit,
    onRemove: (LanguageType, String) -> Unit,
) {
    // Start mode shows only the experience options, one per row, and returns before the language
    // lists.
    if (step.mode == OptionsMode.Start) {
        ChipGrid(step.items, 1, { it.text }, { it.selected }, onItem)
        return
    }
    Column(Modifier.padding(horizontal = 24.dp)) {
        // Goes through every LanguageType in declaration order; Speaking reads the speaking list
        // and any other type reads the learning list.
        LanguageType.entries.forEach { type ->
            val languages = if (type == LanguageType.Speaking) step.languages.speaking else step.languages.learning
            Text(
                stringResource(if (type == LanguageType.Speaking) WordingR.string.languages_title_speaking else WordingR.string.languages_title_learning),
                Modifier.padding(top = 16.dp, bottom = 8.dp),
                color = colorResource(R.color.gray_02),
                fontSize = 18.sp,
            )
            Row {
                // Listed languages are drawn as selected chips with a ×; tapping one asks to
                // remove it from that type.
                languages.forEach { Chip("$it ×", true) { onRemove(type, it) } }
                // The add chip is hidden while a save is loading, so no new add starts from here
                // until the last save ends.
                if (languageState != ListState.LOADING) Chip(stringResource(WordingR.string.languages_add), false) { onAdd(type) }
            }
        }
    }
}

/** The personality intro: the type (page 0), then the types it gets on with (page 1). */
@Composable
fun PersonalityIntroContent(data: PersonalityIntroData) {
    Column(Modifier.padding(horizontal = 24.dp).verticalScroll(rememberScrollState())) {
        // Any page other than 1 shows the description; page 1 lists the compatible types, one line
        // each.
        if (data.step != 1) {
            Text(data.description, color = colorResource(R.color.gray_02), fontSize = 16.sp)
        } else {
            data.compatible.forEach {
                Text(it, Modifier.padding(vertical = 6.dp), color = colorResource(R.color.gray_02), fontSize = 18.sp)
            }
        }
    }
}

/** A bundled picture (its resource id) or one from its address. */
@Composable
private fun Picture(model: Any, modifier: Modifier, contentScale: ContentScale) {
    // An Int is taken as a drawable resource id; anything else, such as an address string, is
    // handed to AsyncImage.
    if (model is Int) Image(painterResource(model), null, modifier, contentScale = contentScale)
    else AsyncImage(model, null, modifier, contentScale = contentScale)
}

/** The IRL upload step's picture. */
@Composable
fun StoryStepContent(info: Any) {
    // Fit keeps the whole picture visible within the padded width.
    Picture(info, Modifier.fillMaxWidth().padding(24.dp), ContentScale.Fit)
}

/** The IRL photo grid: the stories, then the empty tiles, which add a photo. */
@Composable
fun PhotoStepContent(modifier: Modifier, step: PhotoStep, onAdd: () -> Unit) {
    Column(modifier.padding(horizontal = 24.dp)) {
        // Tiles go two per row. aspectRatio 0.75 is width over height, so a 300 px wide tile is
        // 400 px tall.
        step.items.chunked(2).forEach { row ->
            Row {
                // Only placeholder tiles are clickable and call onAdd; story tiles show their
                // image cropped to fill.
                row.forEach { item ->
                    Box(
                        Modifier
                            .weight(1f)
                            .aspectRatio(0.75f)
                            .padding(4.dp)
                            .background(colorResource(R.color.bg_03), RoundedCornerShape(12.dp))
                            .then(if (item is IrlPlaceholder) Modifier.clickable(onClick = onAdd) else Modifier),
                        contentAlignment = Alignment.Center,
                    ) {
                        when (item) {
                            is StoryItem -> AsyncImage(item.story.image, null, Modifier.fillMaxWidth(), contentScale = ContentScale.Crop)
                            is IrlPlaceholder -> {
                                // The placeholder image sits under a + sign, both centred in the
                                // tile.
                                Picture(item.image, Modifier.fillMaxWidth(), ContentScale.Crop)
                                Text("+", color = colorResource(R.color.gray_02), fontSize = 32.sp)
                            }
                        }
                    }
                }
            }
        }
    }
}

/** The bubble step: a message up to the length the server allows; Done sends it. */
@Composable
fun BubbleStepContent(
    maxMessageLength: Int?,
    placeholder: String?,
    successPage: String?,
    onChange: (String) -> Unit,
    onDone: (String) -> Unit,
    onBack: () -> Unit,
) {
    // A success page replaces the editor completely and offers only the back action.
    if (successPage != null) {
        Column(Modifier.padding(24.dp)) {
            Text(successPage, color = colorResource(R.color.gray_02), fontSize = 18.sp)
            OutlinedButton(onClick = onBack, Modifier.padding(top = 16.dp)) { Text(stringResource(WordingR.string.onboarding_back)) }
        }
        return
    }
    // The text is remembered only while the editor is composed, so it starts empty again after a
    // success page has replaced it.
    var text by remember { mutableStateOf("") }
    // Input is cut to maxMessageLength before it is stored and reported: with a limit of 10, a
    // 15-character paste keeps the first 10, and onChange gets the cut text. Done on the keyboard
    // sends the current text. The counter, such as 7/10, appears only when a limit exists.
    OutlinedTextField(
        value = text,
        onValueChange = {
            text = if (maxMessageLength != null) it.take(maxMessageLength) else it
            onChange(text)
        },
        modifier = Modifier.fillMaxWidth().height(160.dp).padding(horizontal = 24.dp),
        placeholder = { Text(placeholder.orEmpty()) },
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(onDone = { onDone(text) }),
        supportingText = maxMessageLength?.let { { Text("${text.length}/$it") } },
    )
}

/**
 * Interest categories go two per row. A chip is selected when its id is in selectedIds, and a tap
 * hands the category to onToggle, which decides how selection changes.
 */
@Composable
fun CategoryStepContent(model: OnboardingViewModel, state: OnboardingUiState, step: CategoryStep, onToggle: (OnboardingCategory) -> Unit) {
    ChipGrid(step.categories, 2, { it.name }, { it.id in step.selectedIds }, onToggle)
}

/**
 * Subcategories use the same layout and selection rule as categories.
 */
@Composable
fun SubcategoryStepContent(model: OnboardingViewModel, state: OnboardingUiState, step: SubcategoryStep, onToggle: (Subcategory) -> Unit) {
    ChipGrid(step.subcategories, 2, { it.name }, { it.id in step.selectedIds }, onToggle)
}

/** An avatar and the button that picks another. */
@Composable
fun AvatarStepContent(step: AvatarStep, onPick: () -> Unit) {
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        AsyncImage(
            step.avatar,
            null,
            Modifier.size(120.dp).background(colorResource(R.color.bg_03), RoundedCornerShape(60.dp)),
            contentScale = ContentScale.Crop,
        )
        // onPick only asks the caller to start picking; the avatar shown always comes from
        // step.avatar.
        OutlinedButton(onClick = onPick, Modifier.padding(top = 16.dp), border = BorderStroke(1.dp, Color.Gray)) {
            Text(stringResource(WordingR.string.onboarding_pick_avatar))
        }
    }
}
