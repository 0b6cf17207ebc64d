/*
 * Lists the failure kinds that ServiceErrorException stores in its error property and names in its
 * message. The exception defaults to UnknownError, and handleServiceException also uses
 * UnknownError to wrap any exception it does not already recognise.
 */
package com.lansavik.foundation.exception

enum class ServiceError {
    BadRequest,
    Unauthorized,
    ServiceUnavailable,
    InternalServerError,
    IOException,
    NoDataError,
    UnknownError,
    UnknownHttpCode,
    CustomerContactCanNotFound,
    CustomerContactNotAllowedMethod,
    CustomerContactMissedRequest,
    CustomerContactInvalidNumber,
    CustomerContactInvalidFormat,
    CustomerContactLimitedExceed,
    CustomerContactRequiredField,
    CustomerContactInvalidParam,
    CustomerContactExistCategory,
    ValidateFailed,
    AlreadyExist,
    NoChange,
    PermissionDenied,
    LLMError,
    AccessDeniedError,
    InvalidFileType,
    NotEnoughSpace,
    NotFound,
    InvalidParams,

    BizBlocked,
}
