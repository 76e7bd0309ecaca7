/*
 * Wires the profile screen to UserProfileViewModel, which is added as an observer of the
 * fragment's lifecycle. The camera and back buttons forward their clicks. Each LiveData fills one
 * view and is observed with the view's lifecycle, so updates stop when the view is destroyed and
 * resume for a new one.
 */
package com.ralvirex.premiumapp3.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ralvirex.premiumapp3.databinding.FragmentUserProfileBinding
import com.ralvirex.premiumapp3.viewmodels.userprofile.UserProfileViewModel

/** The signed-in user's profile: picture (changed with the camera button), name, email and phone. */
class UserProfileFragment : BaseFragment<FragmentUserProfileBinding>() {
    override val fragmentTag: String
        get() = FRAGMENT_TAG

    private val viewModel: UserProfileViewModel by getViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentUserProfileBinding.inflate(inflater, container)
        lifecycle.addObserver(viewModel)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.camera.setOnClickListener { viewModel.onCameraClicked() }
        binding.back.setOnClickListener { onBackKeyPressed() }
        // Only the top padding is replaced; the other three sides keep their layout values.
        viewModel.topPaddingLiveData.observe(viewLifecycleOwner) { binding.root.setPadding(binding.root.paddingLeft, it, binding.root.paddingRight, binding.root.paddingBottom) }
        viewModel.nameLiveData.observe(viewLifecycleOwner) { binding.name.text = it }
        viewModel.emailLiveData.observe(viewLifecycleOwner) { binding.email.text = it }
        viewModel.phoneLiveData.observe(viewLifecycleOwner) { binding.phone.text = it }
        viewModel.imageLiveData.observe(viewLifecycleOwner) { binding.image.setImageBitmap(it) }
        // A null status clears the line; otherwise the value is a string resource id.
        viewModel.imageStatusLiveData.observe(viewLifecycleOwner) { if (it == null) binding.imageStatus.text = "" else binding.imageStatus.setText(it) }
    }

    companion object {
        const val FRAGMENT_TAG = "UserProfileFragment"
    }
}
