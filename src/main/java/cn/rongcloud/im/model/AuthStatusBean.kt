package cn.rongcloud.im.model

/** The merchant's authentication steps: "1" done, "0" pending or under review, "2" or "-1" rejected. */
class AuthStatusBean(
    var isFace: String? = null,
    var authStep: String? = null,
    var payAuthStatus: String? = null,
    var businessLicenseStatus: String? = null,
    var tobaccoLicenseStatus: String? = null,
    var successTips: String? = null
)
